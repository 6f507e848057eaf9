/*
 * Saves account details in the "sp_user_account" file, keyed by the account string. Each entry is
 * a JSON object holding mail, digit ID and phone. getAccount returns the account plus those three
 * fields as a four-element array, or null when anything is missing or cannot be parsed.
 */
package com.selnotec.main.environment;

import android.content.Context;

import org.json.JSONObject;

public class UserAccountPrefs extends PrefsStore {

    public UserAccountPrefs(Context context) {
        super(context, "sp_user_account");
    }

    public boolean saveAccount(String account, String mail, String digitId, String phone) {
        if (account == null || account.equals("")) {
            return false;
        }

        try {
            if (digitId == null) {
                // A null digit ID or phone is stored as "". A null mail is not, because org.json's
                // put with a null value removes the key.
                digitId = "";
            }

            if (phone == null) {
                phone = "";
            }

            JSONObject jAccount = new JSONObject();
            jAccount.put("usermail", mail);
            jAccount.put("digitid", digitId);
            jAccount.put("phone", phone);

            putString4(account, jAccount.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Result order is account, mail, digit ID, phone.
     */
    public String[] getAccount(String account) {
        if (account == null || account.equals("")) {
            return null;
        }

        String szJAccount = getString(account);
        if (szJAccount == null) {
            return null;
        }

        try {
            JSONObject jAccount = new JSONObject(szJAccount);

            return new String[]{
                    account,
                    jAccount.getString("usermail"),
                    jAccount.getString("digitid"),
                    jAccount.optString("phone", "")
            };
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
