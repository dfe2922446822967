/*
 * An upload ticket linked to a submit box, whose reset also clears the created folders and the
 * recipient, so the ticket can start over without holding on to earlier targets.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.server.model.SubmitBox;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Getter
@Setter
public class SubmitTicket extends UploadTicket implements ISubmitTicket {

    private static final long serialVersionUID = -210406166016705859L;

    @ManyToOne(targetEntity = SubmitBox.class)
    @Cascade(CascadeType.SAVE_UPDATE)
    private ISubmitBox submitBox;

    public SubmitTicket(long commitThreshold, IUser sender) {
        super(commitThreshold, sender);
    }

    /**
     * Package-private no-argument constructor, as JPA needs one to build instances.
     */
    SubmitTicket() {
    }

    /**
     * Widens the base reset to public; the base part clears counters and files, then folders and
     * recipient are cleared here.
     */
    @Override
    public void reset() {
        super.reset();
        setCreatedFolderUuids(new ArrayList<>());
        setRecipient(null);
    }
}
