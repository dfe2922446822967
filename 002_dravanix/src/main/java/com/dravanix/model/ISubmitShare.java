package com.dravanix.model;

/**
 * A delivery share created by an upload to a submit box.
 */
public interface ISubmitShare extends IDeliveryShare {
}
