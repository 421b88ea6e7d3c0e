/*
 * Holds one account entry as nullable strings and judges whether it is usable; toString joins
 * account, key and label with "|" and leaves the secret out.
 */
package app.config;

import android.text.TextUtils;

public class ConfigEntry {
    private String account;
    private String secret;
    private String key;
    private String label;

    public boolean isValid() {
        // TextUtils.isEmpty treats null as empty, so a fresh entry is invalid; it needs an account
        // plus a label or a key.
        return (!TextUtils.isEmpty(this.label) || !TextUtils.isEmpty(this.key))
                && !TextUtils.isEmpty(this.account);
    }

    public String getKey() {
        return this.key;
    }

    public String getAccount() {
        return this.account;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        return account + "|" + key + "|" + label;
    }
}
