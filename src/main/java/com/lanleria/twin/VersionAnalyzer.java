/*
 * Supplies the app-specific values that AbstractVersionAnalyzer needs to detect and promote the
 * paid version: the activation package name, the store link, the paid package string, the message
 * and title resources, and a per-device key.
 */
package com.lanleria.twin;

import android.content.Context;

import com.lanleria.android.common.version.AbstractVersionAnalyzer;

public class VersionAnalyzer extends AbstractVersionAnalyzer {

    private static final String paidVersionPackageName = "com.lanleria.monsters.pro";
    private static final String paidVersionURL = "market://details?id=com.lanleria.monsters.pro";
    public VersionAnalyzer(Context context) {
        super(context);
    }

    /**
     * Builds the key by placing the IMEI between two fixed strings; a null IMEI becomes the text
     * "null".
     */
    @Override
    protected String getKey(String imei) {
        return "monsters" + imei + "lanleria";
    }

    @Override
    public int getPaidObjectMessage() {
        return com.lanleria.sociallib.R.string.paidObjectMessage;
    }

    @Override
    public int getPaidObjectTitle() {
        return com.lanleria.sociallib.R.string.paidObjectTitle;
    }

    @Override
    public String getPaidVersionURL() {
        return paidVersionURL;
    }

    @Override
    public String getPaidPackage() {
        return ".monsters.pro";
    }

    @Override
    protected String getActivationKeyPackageName() {
        return paidVersionPackageName;
    }

}
