package com.samsung.dct.sta.service;

import com.samsung.dct.sta.service.IRetailMediaInstallerCallback;

interface IStaService {
    boolean installRetailFiles(String password, String optionalDir, IRetailMediaInstallerCallback callback);
    void uninstallRetailFiles();
    void doResetBack();
    void doBackup();
    void startComplianceMonitoring();
    void resetComplianceAlram();
    void onDecryptionStart();
}
