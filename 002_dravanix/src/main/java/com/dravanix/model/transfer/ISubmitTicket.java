/*
 * An upload ticket that also carries a settable submit box and a reset operation.
 */
package com.dravanix.model.transfer;

import com.dravanix.model.ISubmitBox;

public interface ISubmitTicket extends IUploadTicket {

    // --Methods----------------------------------------------------------------

    ISubmitBox getSubmitBox();

    void reset();

    void setSubmitBox(final ISubmitBox submitBoxValue);
}
