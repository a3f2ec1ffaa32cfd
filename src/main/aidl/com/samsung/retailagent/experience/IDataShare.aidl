package com.samsung.retailagent.experience;

import android.os.Bundle;

interface IDataShare {
    boolean sendData(int action, in Bundle data);
}
