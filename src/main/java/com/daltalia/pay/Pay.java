package com.daltalia.pay;

/**
 * A payment channel: starts a payment from the order data the server returned.
 */
public interface Pay {

    void pay(String data);

}
