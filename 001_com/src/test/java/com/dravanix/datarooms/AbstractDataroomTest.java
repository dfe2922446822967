/*
 * Gives the data room tests helpers that build fixtures in the order the schema needs. A user
 * comes first, then a data room created by that user, then folders under a room or another folder,
 * then roles. Files go from intended through uploaded content to uploaded and shared. Hand-written
 * rows store every UUID as 16 bytes through bytes, and each statement commits on its own so the
 * program's services see it at once. Names get a random suffix from unique, and age moves a file's
 * intended-sharing time back to make it look older.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileShared;
import com.dravanix.dataroom.domain.file.model.FileUploaded;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.filecontent.model.DownloadableFileContent;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentService;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

/**
 * Data for the data room tests, made through the program's own ports where the program has one: users through
 * the user manager, files through {@link Files#trigger}, roles on a data room through {@link AssignedAccessRoles}.
 * Nothing in the program stores data rooms, folders or roles on folders (their creating services are not part of
 * it), so those rows are written into their tables.
 */
abstract class AbstractDataroomTest extends AbstractApplicationTest {

    /**
     * Used only by sql, for rows the program has no port to store.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;


    @Autowired
    protected IUserManager userManager;

    @Autowired
    protected SecutransferUsers secutransferUsers;

    @Autowired
    protected Files files;

    @Autowired
    protected AssignedAccessRoles assignedAccessRoles;

    @Autowired
    protected StartFileContentUploadingService startFileContentUploadingService;

    @Autowired
    protected UploadFileContentService uploadFileContentService;

    /**
     * Writes rows in a transaction of its own: the connections of the pool do not commit by themselves.
     */
    protected void sql(String statement, Object... arguments) {
        // Because each call commits separately, a fixture built from several calls is not undone
        // as a whole when a later step fails.
        inTransaction(() -> jdbcTemplate.update(statement, arguments));
    }

    protected static String unique(String name) {
        // Appends eight hex characters of a random UUID, giving for example Console-1a2b3c4d;
        // tests also use the result as a search prefix that only their own rows match.
        return name + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    protected static byte[] bytes(UUID uuid) {
        // Writes the most significant 64 bits first, then the least significant, each big-endian
        // as ByteBuffer writes by default, giving the 16-byte form the id columns are written in.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    protected SecutransferUser user(String name) {
        // The user is created through the invitation sign-up path and then loaded again as a
        // SecutransferUser by its uuid; orElseThrow makes the fixture fail at once if that lookup
        // finds nothing.
        IUser user = userManager.createUserForDataroomInvitationSignUp(unique(name) + "@datarooms.example.com");
        return secutransferUsers.findBy(SecutransferUserId.from(UUID.fromString(user.getUuid()))).orElseThrow();
    }

    protected DataroomId dataroom(String name, SecutransferUser creator, Integer deletionPeriodInDays,
            Integer fileVersionExpirationPeriodInDays) {
        UUID id = UUID.randomUUID();
        // ENCRYPTED is fixed to false and CREATEDAT to now, and null periods are written as SQL
        // null, which the two-argument overload relies on.
        sql("insert into DATAROOMDATABASEENTITY (DATAROOMID, NAME, ENCRYPTED, CREATEDAT, CREATEDBYSECUTRANSFERUSERID,"
                        + " DELETIONPERIOD, FILEVERSIONEXPIRATIONPERIOD) values (?, ?, false, ?, ?, ?, ?)",
                bytes(id), name, Timestamp.from(Instant.now()), bytes(creator.getId().getId()), deletionPeriodInDays,
                fileVersionExpirationPeriodInDays);
        return DataroomId.from(id);
    }

    protected DataroomId dataroom(String name, SecutransferUser creator) {
        return dataroom(name, creator, null, null);
    }

    protected ParentId folder(String name, ParentId parent) {
        UUID id = UUID.randomUUID();
        // The row stores the parent's id and the parent's data room, so a folder nested at any
        // depth still points at the room at its root.
        sql("insert into FOLDERDATABASEENTITY (FOLDERID, NAME, PARENTID, INDATAROOMID) values (?, ?, ?, ?)",
                bytes(id), name, bytes(parent.getId()), bytes(parent.getInDataroomId().getId()));
        // The returned ParentId keeps the same data room, so folders and files made under it stay
        // in that room.
        return ParentId.from(FolderId.from(id), parent.getInDataroomId());
    }

    protected void assignFolderRole(ParentId folder, SecutransferUser to, AccessRoleName role, SecutransferUser by) {
        // A folder role row carries both the room id and the folder id, and the role is stored by
        // its enum name.
        sql("insert into ASSIGNEDACCESSROLEDATABASEENTITY (TOSECUTRANSFERUSERID, FORDATAROOMID, FORFOLDERID,"
                        + " ACCESSROLENAME, ASSIGNEDBYSECUTRANSFERUSERID, ASSIGNEDAT) values (?, ?, ?, ?, ?, ?)",
                bytes(to.getId().getId()), bytes(folder.getInDataroomId().getId()), bytes(folder.getId()), role.name(),
                bytes(by.getId().getId()), Timestamp.from(Instant.now()));
    }

    protected void assignRole(DataroomId dataroom, SecutransferUser to, AccessRoleName role, SecutransferUser by) {
        // Roles on a whole room go through the program's own port, unlike folder roles, so they
        // are stored under the program's rules.
        assignedAccessRoles.assignDataroomAccessRole(dataroom, to.getId(), role, by.getId());
    }

    /**
     * Announces a file; the program reserves its storage on the event.
     */
    protected File intendFile(ParentId parent, String name, long size, SecutransferUser sharer, boolean inChunks,
            FileVersionInformation version) {
        // The file is announced as intended now, in one piece unless inChunks is set; trigger
        // stores the event and returns the file in its new state.
        return files.trigger(FileWasIntendedForSharing.now(FileId.from(UUID.randomUUID()),
                FileSystemCompatibleName.from(name).get(), FileSize.from(size).get(), sharer.getId(), parent, inChunks,
                UniformPreciseTime.now(), version));
    }

    protected File intendFile(ParentId parent, String name, long size, SecutransferUser sharer) {
        // Defaults to an upload in one piece and a new version id at version number 1.
        return intendFile(parent, name, size, sharer, false, new FileVersionInformation(UUID.randomUUID(), 1));
    }

    protected DownloadableFileContent upload(File file, SecutransferUser sharer, byte[] content) {
        // Both steps return a Result, and each is asserted to have succeeded before its value is
        // taken, so a failure names the step that broke.
        var uploadable = startFileContentUploadingService.startFileContentUploading(file.id(), sharer.getId());
        assertThat(Result.hasSucceeded(uploadable)).as("upload started").isTrue();
        var uploaded = uploadFileContentService.uploadFileContent(Result.getSuccess(uploadable), new ByteArrayInputStream(content));
        assertThat(Result.hasSucceeded(uploaded)).as("uploaded").isTrue();
        return Result.getSuccess(uploaded);
    }

    protected File share(File file) {
        // The uploaded event must come before the shared one; the file returned is the one after
        // sharing.
        files.trigger(FileUploaded.now(file.id()));
        return files.trigger(FileShared.now(file.id()));
    }

    /**
     * A shared file with the content, uploaded by its sharer.
     */
    protected File sharedFile(ParentId parent, String name, SecutransferUser sharer, byte[] content) {
        // The declared size is the content length, so the announced size and the uploaded bytes
        // agree.
        File file = intendFile(parent, name, content.length, sharer);
        upload(file, sharer, content);
        return share(file);
    }

    protected void age(File file, Duration age) {
        // Sets the intended-sharing time to now minus the age, so an age of 30 days puts it 30
        // days back; it writes the row directly, so a File object already loaded keeps its old
        // time.
        sql("update FILEDATABASEENTITY set INTENDEDSHARINGAT = ? where FILEID = ?",
                Timestamp.from(Instant.now().minus(age)), bytes(file.id().getId()));
    }
}
