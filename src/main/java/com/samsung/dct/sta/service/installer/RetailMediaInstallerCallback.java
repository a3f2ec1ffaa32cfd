package com.samsung.dct.sta.service.installer;

/**
 * Progress steps of a content install, told by RetailMediaInstaller and StaService.
 */
public interface RetailMediaInstallerCallback {

    void onStartCopyObb();

    void onStartExtractObb();

    void onStartInstallApplication();

    void onStartCofiguringDevice();
}
