package shaded.datahub.com.aliyun.datahub.client.common;

import shaded.datahub.com.aliyun.datahub.client.auth.Account;

/** Stand-in for the DataHub SDK: endpoint, account and protocol switches of a client. */
public class DatahubConfig {
    private String endpoint;
    private Account account;
    private boolean enableBinary;
    private boolean enableBatch;
    private boolean enableSchemaRegistry;

    public DatahubConfig(String endpoint, Account account) {
        this.endpoint = endpoint;
        this.account = account;
    }

    public String getEndpoint() { return endpoint; }
    public Account getAccount() { return account; }
    public DatahubConfig setAccount(Account account) { this.account = account; return this; }
    public boolean isEnableBinary() { return enableBinary; }
    public DatahubConfig setEnableBinary(boolean enableBinary) { this.enableBinary = enableBinary; return this; }
    public boolean isEnableBatch() { return enableBatch; }
    public DatahubConfig setEnableBatch(boolean enableBatch) { this.enableBatch = enableBatch; return this; }
    public boolean isEnableSchemaRegistry() { return enableSchemaRegistry; }
    public DatahubConfig setEnableSchemaRegistry(boolean enableSchemaRegistry) { this.enableSchemaRegistry = enableSchemaRegistry; return this; }
}
