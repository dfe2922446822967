package com.dravanix.admin.domain.dataroom.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Form of the admin page of one dataroom. Besides the dataroom shown, it carries the UUID of the
 * member chosen as new owner, empty when none is chosen.
 */
@Data
@NoArgsConstructor
public class EditDataroomInfo {

    private UUID dataroomId;

    private String dataroomName;

    private List<String> owners = new ArrayList<>();

    private List<DataroomUserDto> notOwners = new ArrayList<>();

    /** UUID (as string) of the member to make owner. */
    private String newOwner;

    public static EditDataroomInfo from(final DataroomAdminConsoleInfo dataroomInfo) {
        final EditDataroomInfo editDataroomInfo = new EditDataroomInfo();
        editDataroomInfo.setDataroomId(dataroomInfo.dataroomId());
        editDataroomInfo.setDataroomName(dataroomInfo.dataroomName());
        editDataroomInfo.setOwners(new ArrayList<>(dataroomInfo.owners()));
        editDataroomInfo.setNotOwners(new ArrayList<>(dataroomInfo.notOwners()));
        return editDataroomInfo;
    }
}
