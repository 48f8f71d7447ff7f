/*
 * Describes the version-check request. Its four string fields are sent under their @HttpRename
 * names, getApi supplies the endpoint path, and the nested Bean receives the reply's fields.
 * Callers fill all parameters with one chained call and then hand the object to the HTTP layer.
 * Any field that is never set stays null.
 */
package com.syrevio.api;

import com.syrevio.tv.library_http.annotation.HttpRename;
import com.syrevio.tv.library_http.config.IRequestApi;

public class UpdateVersionApi implements IRequestApi {

    /**
     * 	当前版本号
     */
    @HttpRename("currentVersionCode")
    private String currentVersionCode;

    /**
     * 	当前网络IP
     */
    @HttpRename("ip")
    private String ip;

    /**
     * 	Mac地址
     */
    @HttpRename("mac")
    private String mac;

    /**
     * 	启动器类型
     */
    @HttpRename("launcherType")
    private String launcherType;

    /**
     * Sets all four request fields at once and returns this, so it can be chained straight into a
     * request call. No argument is checked or trimmed, so a null argument simply leaves that field
     * null.
     */
    public UpdateVersionApi setUpdateParams(String currentVersionCode, String ip, String mac, String launcherType) {
        this.currentVersionCode = currentVersionCode;
        this.launcherType = launcherType;
        this.ip = ip;
        this.mac = mac;
        return this;
    }

    @Override
    public String getApi() {
        // The path is a constant and does not depend on the parameters set on this instance.
        return "api/v1/version/checkRenewVersion";
    }

    /**
     * Reply data with plain getters and setters so a JSON parser can fill it by field name.
     * isMandatoryUpdate is an int, not a boolean, so callers compare it as a number.
     */
    public final static class Bean {

        private int versionCode;
        private String versionApkDownUrl;
        private String versionApkMd5;
        private int isMandatoryUpdate;
        private String versionDesc;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionApkDownUrl() {
            return versionApkDownUrl;
        }

        public void setVersionApkDownUrl(String versionApkDownUrl) {
            this.versionApkDownUrl = versionApkDownUrl;
        }

        public String getVersionApkMd5() {
            return versionApkMd5;
        }

        public void setVersionApkMd5(String versionApkMd5) {
            this.versionApkMd5 = versionApkMd5;
        }

        public int getIsMandatoryUpdate() {
            return isMandatoryUpdate;
        }

        public void setIsMandatoryUpdate(int isMandatoryUpdate) {
            this.isMandatoryUpdate = isMandatoryUpdate;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }

        /**
         * String fields are wrapped in single quotes and ints are printed bare. An unset instance
         * prints as Bean{versionCode=0, versionApkDownUrl='null', ...} because a null String
         * concatenates as the text null.
         */
        @Override
        public String toString() {
            return "Bean{" +
                    "versionCode=" + versionCode +
                    ", versionApkDownUrl='" + versionApkDownUrl + '\'' +
                    ", versionApkMd5='" + versionApkMd5 + '\'' +
                    ", isMandatoryUpdate=" + isMandatoryUpdate +
                    ", versionDesc='" + versionDesc + '\'' +
                    '}';
        }
    }
}
