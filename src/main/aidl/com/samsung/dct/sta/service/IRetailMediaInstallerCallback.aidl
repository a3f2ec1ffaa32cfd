package com.samsung.dct.sta.service;

oneway interface IRetailMediaInstallerCallback {
    void onStartInstallApplication();
    void onStartExtractObb();
    void onStartCopyObb();
    void onStartCofiguringDevice();
}
