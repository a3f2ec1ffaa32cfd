package com.samsung.dct.sta.input;

/**
 * Told by InputHandlerThread about user input and about the input timeout.
 */
public interface IInputEventListener {
    void onInputTimeout();

    void onInputEvent();
}
