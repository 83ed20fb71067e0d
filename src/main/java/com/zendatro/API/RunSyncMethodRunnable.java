/*
 * Runs one sync request on another thread. A Builder collects the device, file and share settings,
 * and run() passes them to the CSSApi sync call that the operation string selects. The result then
 * goes to the HttpAsyncCallBack, keyed by fileId. Build an instance through Builder, then run it,
 * for example on a Thread.
 */
package com.zendatro.API;

// 用来执行同步方法的线程
class RunSyncMethodRunnable implements Runnable{
    private final CSSApi cssApi;
    private final HttpAsyncCallBack asyncInterface;
    private final String operation;

    private final String devType;
    private final String devId;
    private final String alias;
    private final byte[] raw_file;
    private final String fileId;
    private final int share;
    private final boolean toDevice;

    private RunSyncMethodRunnable(Builder builder) {
        this.cssApi = builder.cssApi;
        this.asyncInterface = builder.asyncInterface;
        this.operation = builder.operation;
        this.fileId = builder.fileId;
        this.raw_file = builder.raw_file;
        this.alias = builder.alias;
        this.share = builder.share;
        this.toDevice = builder.toDevice;
        this.devType = builder.devType;
        this.devId = builder.devId;
    }

    // 构造模式
    public static class Builder {
        private String devType;
        private String devId;
        /**
         * Defaults apply when a setter is not called: fileId and alias are empty, there are no raw
         * bytes, share is -1 and toDevice is true, while devType and devId stay null.
         */
        private String fileId = "";
        private byte[] raw_file = null;
        private String alias = "";
        private int share = -1;
        private boolean toDevice = true;

        private final CSSApi cssApi;
        private final HttpAsyncCallBack asyncInterface;
        private final String operation;
        /**
         * The three constructor arguments are required and cannot be changed later, and operation
         * decides which sync run() performs.
         */
        public Builder(CSSApi cssApi, HttpAsyncCallBack asyncInterface, String operation) {
            this.cssApi = cssApi;
            this.asyncInterface = asyncInterface;
            this.operation = operation;
        }
        public Builder devType(String devType) {
            this.devType = devType;
            return this;
        }
        public Builder devId(String devId) {
            this.devId = devId;
            return this;
        }
        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }
        public Builder rawFile(byte[] raw_file) {
            this.raw_file = raw_file;
            return this;
        }
        public Builder fileId(String fileId) {
            this.fileId = fileId;
            return this;
        }
        public Builder share(int share) {
            this.share = share;
            return this;
        }
        public Builder toDevice(boolean toDevice) {
            this.toDevice = toDevice;
            return this;
        }
        public RunSyncMethodRunnable build() {
            return new RunSyncMethodRunnable(this);
        }
    }

    /**
     * Only the exact strings "syncTo" and "syncFrom" do anything. Any other operation finishes
     * without a callback, and a null operation throws NullPointerException at the equals check.
     */
    @Override
    public void run() {
        // 异步线程实现
        if(operation.equals("syncTo")) {
            CSSResult<Integer, Boolean> result = cssApi.syncToServer(devType, devId, fileId, alias, raw_file, share, toDevice, true);
            asyncInterface.onGetSyncToResult(fileId, result);
        } else if(operation.equals("syncFrom")) {
            // syncFrom does not use alias or toDevice, and the callback gets the same fileId so
            // callers can match each result to its request.
            CSSResult result = cssApi.syncFromServer(devType, devId, fileId, raw_file, share, true);
            asyncInterface.onGetSyncFromResult(fileId, result);
        }
    }





}
