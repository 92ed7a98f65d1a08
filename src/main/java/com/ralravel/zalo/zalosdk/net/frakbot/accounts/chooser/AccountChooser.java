/*
 * Builds the platform AccountManager's account-picker intent. The caller starts it for a result
 * and reads the chosen account name from the KEY_ACCOUNT_NAME extra of the returned data.
 */
package com.ralravel.zalo.zalosdk.net.frakbot.accounts.chooser;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountChooser {

    /** The intent of the platform's account chooser. */
    public static Intent newChooseAccountIntent(Account selectedAccount,
                                                ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes,
                                                boolean alwaysPromptForAccount,
                                                String descriptionOverrideText,
                                                String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures,
                                                Bundle addAccountOptions,
                                                Context context) {
        // The arguments pass straight through. A null allowableAccounts or allowableAccountTypes
        // puts no limit on the accounts listed, and alwaysPromptForAccount set to false lets a
        // single matching account be returned without showing the picker.
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
                allowableAccountTypes, alwaysPromptForAccount, descriptionOverrideText,
                addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
