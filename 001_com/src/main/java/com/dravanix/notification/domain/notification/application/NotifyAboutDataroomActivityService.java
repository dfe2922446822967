/*
 * Builds and queues one digest mail telling a user what other users shared in datarooms.
 * notifyAboutDataroomActivity looks up the receiver by id, groups the shared-file activities by
 * dataroom id and formats today's date in the receiver's language. It passes all of this through
 * createTemplateData into the queue. The body nests three levels: per dataroom, per acting user
 * with the receiver's own entries skipped, and per folder. Each level is rendered through a
 * template message and the parts are joined with blank lines. File lists are cut to
 * maxSharedFilesToBeDisplayed, and a count of the rest is appended.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomFileSharedActivity;
import com.dravanix.server.manager.notification.viewmodel.DataroomActivity;
import com.dravanix.server.manager.notification.viewmodel.FolderActivity;
import com.dravanix.server.manager.notification.viewmodel.UserActivity;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;

public class NotifyAboutDataroomActivityService extends BaseNotificationService {
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_DATAROOM_ACTIVITY;
    private final IUserManager userManager;
    /**
     * Spring injects this from the property after construction, so it is still 0 inside the
     * constructor. It caps the bullet list in getFilesString and sets the threshold for the line
     * about the remaining files. With 0, no names are listed and every file counts as remaining. A
     * negative value makes Stream.limit throw IllegalArgumentException.
     */
    @Value("${dravanix.securooms.notification.max.displayed.newfiles}")
    private int maxSharedFilesToBeDisplayed;

    public NotifyAboutDataroomActivityService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            IUserManager userManager
    ) {
        super(queueNotificationForSending, renderTemplate, templateDataCreator, templateMessages, configManagerAdapter);
        this.userManager = userManager;
    }

    public void notifyAboutDataroomActivity(SecutransferUserId receivingUserId, Set<DataroomFileSharedActivity> dataroomFileSharedActivitiesSet) {
        // Throws before any template work if the user cannot be found.
        var receivingUser = getReceivingUser(receivingUserId);
        var templateHolder = getTemplateHolder(receivingUser.getLanguage());
        var templateData = createTemplateData(
                templateHolder,
                receivingUser,
                getReceivingUserDataroomActivity(dataroomFileSharedActivitiesSet),
                new Locale(templateHolder.getLanguage().getLanguage())
        );
        queueNotificationForSending(    
                templateData,
                receivingUser.getAddress(),
                templateHolder.prefixedSubject());
    }

    /**
     * Formats the current date with DateFormat.SHORT for the locale and delegates; the same string
     * then feeds both the title and the overview line, so both show one date.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, IUser receivingUser, Map<String, DataroomActivity> receivingUsersDataroomActivity, Locale locale) {
        String currentDate = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(new Date());
        return createTemplateData(templateHolder, receivingUser, receivingUsersDataroomActivity, currentDate);
    }

    /**
     * Takes an already formatted date, so the title and body depend only on the given arguments;
     * the info section is set to DATAROOM.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, IUser receivingUser, Map<String, DataroomActivity> receivingUsersDataroomActivity, String formattedTime) {
        TextField mainTitle = templateHolder.mainTitle(formattedTime);
        MailtextTypeData mainBody = MailtextTypeData.from(createDataroomActivitiesText(
                templateHolder, receivingUser, receivingUsersDataroomActivity, formattedTime));
        return templateHolder.possibleTemplateDataAlreadyChecked(
                mainTitle, mainBody, InfoSectionDataType.DATAROOM);
    }

    private IUser getReceivingUser(SecutransferUserId receivingUserId) {
        // The id is looked up in its string form; a null result is the only not-found case
        // handled.
        var receivingUser = userManager.findUserByUuid(receivingUserId.getId().toString());
        if (receivingUser == null) {
            throw new IllegalArgumentException("Tried to send DataroomActivity notification to no longer existing user [" + receivingUserId + "]! Could this be an orphaned AssignedAccessRole?");
        }
        return receivingUser;
    }

    /**
     * The first activity of a dataroom creates its DataroomActivity via from, and later ones are
     * added to it. For example, activities for rooms A, A and B give two entries, with A holding
     * two activities. An empty set gives an empty map, and the body then holds only the overview
     * line.
     */
    private Map<String, DataroomActivity> getReceivingUserDataroomActivity(Set<DataroomFileSharedActivity> dataroomFileSharedActivitiesSet) {
        // HashMap has no fixed iteration order, so datarooms appear in the mail in an unspecified
        // order.
        Map<String, DataroomActivity> usersDataroomActivity = new HashMap<>();
        dataroomFileSharedActivitiesSet.forEach((activity) -> {
            String dataroomId = activity.dataroomId().toString();

            if (usersDataroomActivity.containsKey(dataroomId)) {
                usersDataroomActivity.get(dataroomId).addUserActivity(activity);
            } else {
                usersDataroomActivity.put(dataroomId, DataroomActivity.from(activity));
            }
        });
        return usersDataroomActivity;
    }

    private TextField createDataroomActivitiesText(
            TemplateHolder templateHolder,
            IUser receivingUser,
            Map<String, DataroomActivity> dataroomActivityMap,
            String date
    ) {
        var mainBodyBuilder = new StringBuilder();

        // The dated overview line and a blank line come before any dataroom section.
        mainBodyBuilder.append(templateHolder.message("main.overview", date)).append("\n\n");

        for (var dataroomEntry : dataroomActivityMap.entrySet()) {
            handleDataroomActivity(templateHolder, receivingUser, dataroomEntry, mainBodyBuilder);
        }

        return templateHolder.mainBody(mainBodyBuilder.toString());
    }

    private void handleDataroomActivity(
            TemplateHolder templateHolder,
            IUser receivingUser,
            Map.Entry<String, DataroomActivity> dataroomEntry,
            StringBuilder mainBodyBuilder
    ) {
        // Each dataroom yields one message even when all of its user activities are skipped; its
        // activities text is then empty.
        var dataroomName = dataroomEntry.getValue().getDataroomName();
        var activitiesInDataroom = new StringBuilder();
        for (var userActivityEntry : dataroomEntry.getValue().getUserActivities().entrySet()) {
            // The receiver's own shares are left out of their digest.
            if (isUserActivityFromReceivingUser(receivingUser, userActivityEntry)) {
                continue;
            }

            handleUserActivity(templateHolder, userActivityEntry, activitiesInDataroom);
        }
        mainBodyBuilder.append(templateHolder.message(
                TemplateMessageKey.DATAROOMACTIVITY_MAIN_DATAROOM_ACTIVITIES.getValue(), dataroomName, activitiesInDataroom.toString()));
    }

    private void handleUserActivity(
            TemplateHolder templateHolder,
            Map.Entry<String, UserActivity> userActivityEntry,
            StringBuilder activitiesInDataroom
    ) {
        // Folder texts are collected first, then appended together, each followed by a blank line.
        var folderActivitiesForMainBody = new ArrayList<String>();
        var userDisplayName = userActivityEntry.getValue().getDisplayName();
        for (var folderActivityEntry : userActivityEntry.getValue().getFolderActivities().entrySet()) {
            folderActivitiesForMainBody.add(gatherFolderActivities(templateHolder, folderActivityEntry, userDisplayName));
        }
        writeAllFolderActivities(folderActivitiesForMainBody, activitiesInDataroom);
    }

    private String gatherFolderActivities(
            TemplateHolder templateHolder,
            Map.Entry<String, FolderActivity> folderActivityEntry,
            String userDisplayName
    ) {
        var folderActivity = folderActivityEntry.getValue();

        var numberOfSharedFiles = folderActivity.getNumberOfSharedFiles();
        var remainingFilesMessage = "";

        // Example with a limit of 3: 5 shared files give remainingFiles 2 and a line with the
        // plural suffix. 4 files give 1 and no suffix. 3 or fewer add no line at all.
        if (numberOfSharedFiles > maxSharedFilesToBeDisplayed) {
            var remainingFiles = numberOfSharedFiles - maxSharedFilesToBeDisplayed;
            // The leading newline puts the remaining-files line below the file list inside the
            // folder message.
            remainingFilesMessage = "\n"
                    + templateHolder.message(
                    "main.useractivities.others",
                    remainingFiles,
                    remainingFiles > 1 ? templateHolder.message("main.plural") : "");
        }

        // The count shown and the listed names come from separate fields of the folder activity.
        var fileNameList = getFilesString(folderActivity);
        var folderDisplayName = folderActivity.getFolderName();
        var folderLink = buildFolderLink(folderActivity);

        // The last argument is the plural suffix for the total count: 1 file gets an empty string,
        // 2 or more get main.plural.
        return templateHolder.message(
                TemplateMessageKey.DATAROOMACTIVITY_MAIN_FOLDER_ACTIVITIES.getValue(),
                userDisplayName,
                numberOfSharedFiles,
                folderDisplayName,
                folderLink,
                fileNameList,
                remainingFilesMessage,
                numberOfSharedFiles > 1 ? templateHolder.message("main.plural") : "");
    }

    private static void writeAllFolderActivities(List<String> folderActivitiesForMainBody, StringBuilder activitiesInDataroom) {
        folderActivitiesForMainBody.forEach(folderActivity ->
                activitiesInDataroom.append(folderActivity).append("\n\n"));
    }

    private static boolean isUserActivityFromReceivingUser(
            IUser user, Map.Entry<String, UserActivity> userActivityEntry
    ) {
        // The user-activity map key is compared with equals against the receiver's uuid.
        return userActivityEntry.getKey().equals(user.getUuid());
    }

    private String buildFolderLink(FolderActivity folderActivity){
        // The link is the configured base URL followed by the fixed /securooms/dataroom/ path and
        // the folder id.
        return configManagerAdapter.getBaseUrl() + "/securooms/dataroom/" + folderActivity.getFolderId();
    }

    private String getFilesString(FolderActivity folderActivity){
        // Names are split on commas without trimming, cut to the limit, prefixed with a bullet and
        // joined by newlines. For example, "a,b,c,d" with a limit of 2 gives two bulleted lines, a
        // and b.
        return Arrays.stream(folderActivity.getNamesOfFilesShared().split(","))
                .limit(maxSharedFilesToBeDisplayed)
                .map(s -> "\u2022 " + s)
                .collect(Collectors.joining("\n"));
    }
}
