/*
 * Supplies the no-network message as one fixed string, the same for every device locale.
 */
package com.ralravel.zalo.zalosdk.oauth;

class LocalizedString {

    String getNoNetworkMessage() {
        return "Mạng không ổn định, vui lòng thử lại sau";
    }
}
