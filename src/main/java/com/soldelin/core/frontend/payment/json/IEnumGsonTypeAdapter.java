/*
 * Declares a read-write int value exposed through getValue and setValue.
 */
package com.soldelin.core.frontend.payment.json;

@SuppressWarnings("unused")
public interface IEnumGsonTypeAdapter {
    public int getValue();
    public void setValue(int value);
}
