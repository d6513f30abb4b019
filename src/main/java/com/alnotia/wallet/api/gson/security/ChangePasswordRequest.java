/*
 * Carries the old and the new password for a password change.
 */
package com.alnotia.wallet.api.gson.security;

import com.alnotia.wallet.api.gson.GsonEntity;

public class ChangePasswordRequest extends GsonEntity {

    private static final long serialVersionUID = 1991430015591130402L;

    public String newPassword;
    public String oldPassword;

}
