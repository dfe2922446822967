-- Schema of every table the Hibernate session factory maps (EntityConfiguration entity classes and the
-- Envers audit tables), created for MariaDB/MySQL (InnoDB) in the names of DRAVANIXNamingStrategy.
-- Generated from the mapping with Hibernate 6.6 (MySQLDialect, globally quoted identifiers, Envers
-- store_data_at_delete), then adjusted where the generated type cannot hold what the code stores:
--   CONFIGPROPERTY.VALUE: the columnDefinition VARCHAR is written out with its length, varchar(5000)
--   @Nationalized columns: character set utf8mb4 instead of utf8 (utf8mb3 on MariaDB)
--   STATICFILE.CONTENT: longblob instead of varbinary(32600), uploaded images and backgrounds are larger
--   no unique keys on DELIVERY.MESSAGE_ID, SECUFORM.SENDER_ID, SECUFORMRECIPIENT.USER_ID and
--   SECUFORMRECIPIENT.GROUP_ID: these one-to-one join columns point at rows the code shares (one message
--   for all deliveries of a share, one sender or recipient user or group for many forms)
-- The last three tables are not mapped by an entity: the native queries of the dataroom activity report read them.

    create table `ACCESSDESCRIPTOR_AUD` (
        `REVTYPE` tinyint,
        `CREATEDDATE` bigint,
        `ID` bigint not null,
        `REV` bigint not null,
        `ACCESSIBLEUUID` varchar(36),
        `CREATEDBY` varchar(36),
        `USERUUID` varchar(36),
        `UUID` varchar(36),
        `PUBLICKEYHASH` varchar(137),
        `ACCESSKEY` varchar(512),
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `ASSIGNEDACCESSROLEDATABASEENTITY` (
        `ASSIGNEDAT` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `ASSIGNEDBYSECUTRANSFERUSERID` binary(16) not null,
        `FORDATAROOMID` binary(16) not null,
        `FORFOLDERID` binary(16),
        `TOSECUTRANSFERUSERID` binary(16) not null,
        `ACCESSROLENAME` enum ('EDITOR','OWNER','PREVIEWER','VIEWER') not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `ACCESSDESCRIPTOR` (
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `ACCESSIBLEUUID` varchar(36),
        `CREATEDBY` varchar(36),
        `USERUUID` varchar(36),
        `UUID` varchar(36),
        `PUBLICKEYHASH` varchar(137),
        `ACCESSKEY` varchar(512),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `AUTHENTICATIONTICKET` (
        `EXPIRATIONTIMESTAMP` bigint not null,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `AUTHENTICATIONKEY` varchar(255),
        `USERUUID` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `AUTHENTICATIONTICKET_GRANTEDROLES` (
        `AUTHENTICATIONTICKET_ID` bigint not null,
        `GRANTEDROLES` varchar(255)
    ) engine=InnoDB;

    create table `CONFIGPROPERTY` (
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `VALUE` varchar(5000),
        `NAME` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DATAROOMDATABASEENTITY` (
        `DELETIONPERIOD` integer,
        `ENCRYPTED` bit not null,
        `FILEVERSIONEXPIRATIONPERIOD` integer,
        `CREATEDAT` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `CREATEDBYSECUTRANSFERUSERID` binary(16) not null,
        `DATAROOMID` binary(16) not null,
        `NAME` varchar(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DELIVERYDOWNLOADPROTOCOL` (
        `DOWNLOADSTARTEDDATE` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `DOWNLOADPROTOCOLID` binary(16),
        `DOWNLOADTICKETUUID` binary(16) not null,
        `DOWNLOADUSERUUID` binary(16) not null,
        `SENDERUSERUUID` binary(16) not null,
        `IPADDRESS` varchar(255) not null,
        `SUBJECT` varchar(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DELIVERYDOWNLOADPROTOCOL_FILENAMES` (
        `DELIVERYDOWNLOADPROTOCOLID` bigint not null,
        `FILENAME` varchar(255) not null
    ) engine=InnoDB;

    create table `DELIVERY` (
        `LANGUAGE` varchar(2),
        `SECURITYLEVEL` integer not null,
        `STATE` integer not null,
        `SUPPRESSNOTIFICATION` bit not null,
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `MESSAGE_ID` bigint,
        `RECIPIENT_ID` bigint,
        `SENDER_ID` bigint,
        `CREATEDBY` varchar(36),
        `UUID` varchar(36),
        `DISCLAIMERINFORMATION` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DELIVERYTEMPLATE` (
        `LANGUAGE` varchar(2),
        `ID` bigint not null auto_increment,
        `MESSAGE_ID` bigint,
        `UUID` varchar(36),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DELIVERYTEMPLATE_RECIPIENTS` (
        `RECIPIENTS_ORDER` integer not null,
        `DELIVERYTEMPLATE_ID` bigint not null,
        `RECIPIENTS` varchar(255),
        primary key (`RECIPIENTS_ORDER`, `DELIVERYTEMPLATE_ID`)
    ) engine=InnoDB;

    create table `DISCLAIMERACCEPTEDDESCRIPTOR` (
        `ACCEPTEDDISCLAIMERTYPE` integer not null,
        `LANGUAGE` varchar(2),
        `DATEACCEPTED` datetime(6),
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `DISCLAIMERHASH` varchar(255),
        `LICENSEHASH` varchar(255),
        `REMOTEADDRESS` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DOWNLOADTICKET` (
        `CURRENTCOMMITEDDELIVERABLEINDEX` integer not null,
        `CURRENTCOMMITEDSEGMENTINDEX` integer not null,
        `CURRENTDOWNLOADDELIVERABLEINDEX` integer not null,
        `CURRENTDOWNLOADSEGMENTINDEX` integer not null,
        `SECURITYLEVEL` integer not null,
        `STATE` integer not null,
        `AUTHORIZEDCONTENTLENGTH` bigint not null,
        `BYTESCOMMITTED` bigint not null,
        `COMMITDATE` datetime(6),
        `COMMITTHRESHOLD` bigint not null,
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `LASTACTIONDATE` bigint not null,
        `RECIPIENT_ID` bigint,
        `SENDER_ID` bigint,
        `TOTALCOMMITTEDSEGMENTS` bigint not null,
        `TOTALSEGMENTS` bigint not null,
        `CREATEDBY` varchar(36),
        `CURRENTDOWNLOADDELIVERABLEUUID` varchar(36),
        `DELIVERYUUID` varchar(36),
        `UUID` varchar(36),
        `CALLINGAGENT` varchar(500),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DOWNLOADTICKET_FILEUUIDS` (
        `FILEUUIDS_ORDER` integer not null,
        `DOWNLOADTICKET_ID` bigint not null,
        `FILEUUIDS` varchar(255),
        primary key (`FILEUUIDS_ORDER`, `DOWNLOADTICKET_ID`)
    ) engine=InnoDB;

    create table `DOWNLOADTICKET_PROPERTIES` (
        `DOWNLOADTICKET_ID` bigint not null,
        `PROPERTYKEY` varchar(255) not null,
        `PROPERTYVALUE` varchar(255),
        primary key (`DOWNLOADTICKET_ID`, `PROPERTYKEY`)
    ) engine=InnoDB;

    create table `EMAILNOTIFICATION_AUD` (
        `RETRIES` integer,
        `REVTYPE` tinyint,
        `CREATEDTIMESTAMP` bigint,
        `ID` bigint not null,
        `REV` bigint not null,
        `SENTTIMESTAMP` bigint,
        `UUID` varchar(36),
        `NOTIFICATIONTYPE` varchar(70),
        `ENVELOPEADDRESS` varchar(255),
        `FROMADDRESS` varchar(255),
        `FROMNAME` varchar(255),
        `SUBJECT` varchar(255),
        `TOADDRESS` varchar(255),
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `EMAILNOTIFICATION` (
        `RETRIES` integer not null,
        `CREATEDTIMESTAMP` bigint not null,
        `ID` bigint not null auto_increment,
        `SENTTIMESTAMP` bigint not null,
        `UUID` varchar(36),
        `NOTIFICATIONTYPE` varchar(70),
        `ENVELOPEADDRESS` varchar(255),
        `FROMADDRESS` varchar(255),
        `FROMNAME` varchar(255),
        `SUBJECT` varchar(255),
        `TOADDRESS` varchar(255),
        `BODY` mediumtext character set utf8mb4,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `EMAILNOTIFICATION_BCCADDRESSES` (
        `EMAILNOTIFICATION_ID` bigint not null,
        `ELEMENT` varchar(255)
    ) engine=InnoDB;

    create table `EMAILNOTIFICATION_HEADER` (
        `EMAILNOTIFICATION_ID` bigint not null,
        `HEADER_VALUE` varchar(250),
        `HEADER_KEY` varchar(255) not null,
        primary key (`EMAILNOTIFICATION_ID`, `HEADER_KEY`)
    ) engine=InnoDB;

    create table `EMAILNOTIFICATION_NOTYETSENTADDRESSES` (
        `EMAILNOTIFICATION_ID` bigint not null,
        `ELEMENT` varchar(255)
    ) engine=InnoDB;

    create table `FILECLEANUPDATABASEENTITY` (
        `ID` bigint not null auto_increment,
        `TIMEOUT_TIMESTAMP` bigint,
        `FILEID` binary(16),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `FILECONTENTCHUNK` (
        `ID` bigint not null auto_increment,
        `OFFSETINBYTE` bigint not null,
        `SIZEINBYTE` bigint not null,
        `FILEID` binary(16),
        `SLOTID` binary(16) not null,
        `STATE` enum ('FINALIZED','UPLOADABLE','UPLOADED') not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `FILEDATABASEENTITY` (
        `FILEVERSION` integer not null,
        `FILESIZE` bigint not null,
        `FILESYSTEMLASTMODIFIED` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `INTENDEDSHARINGAT` datetime(6) not null,
        `MADEACCESSIBLEAT` datetime(6),
        `SHAREDAT` datetime(6),
        `CONTAININGDATAROOM` binary(16) not null,
        `FILEID` binary(16) not null,
        `FILEVERSIONSETID` binary(16) not null,
        `PARENTID` binary(16) not null,
        `SHARER` binary(16) not null,
        `NAME` varchar(255) not null,
        `REVIEWRESULT` enum ('INTENDED_FOR_REVIEW','MIME_TYPE_NOT_ALLOWED','REVIEW_FAILED_FILE_ACCEPTED','REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED','REVIEW_SKIPPED_PROVIDERS_OFF','REVIEW_STARTED','REVIEW_SUCCESSFUL'),
        `STATE` enum ('ACCESSIBLE','INTENDED_FOR_SHARING','SHARED','UPLOADED') not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `FOLDERDATABASEENTITY` (
        `ID` bigint not null auto_increment,
        `FOLDERID` binary(16) not null,
        `INDATAROOMID` binary(16) not null,
        `PARENTID` binary(16) not null,
        `NAME` varchar(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `INBOXFORWARDING` (
        `ID` bigint not null auto_increment,
        `INBOXOWNEREMAIL` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `MESSAGE` (
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `SUBJECT` varchar(255) character set utf8mb4,
        `BODY` mediumtext character set utf8mb4,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `NODE` (
        `BLOCKSPERSEGMENT` integer,
        `ISSECUROOMNODE` bit not null,
        `NODETYPE` integer not null,
        `REVIEWRESULT` integer,
        `SECURITYLEVEL` integer,
        `STATE` integer,
        `TOTALSEGMENTS` integer,
        `BYTESCOMMITTED` bigint,
        `CONTENTLENGTH` bigint,
        `CREATEDDATE` bigint,
        `DELIVERYTEMPLATE_ID` bigint,
        `EXPIRATIONPERIOD` bigint,
        `ID` bigint not null auto_increment,
        `LASTMODIFIED` bigint,
        `LASTUSAGE` bigint,
        `OWNER_ID` bigint,
        `SHAREID` bigint,
        `FILEID` binary(16),
        `CREATEDBY` varchar(36),
        `IDENTIFIER` varchar(36),
        `PARENTUUID` varchar(36),
        `UUID` varchar(36),
        `PUBLICKEYHASH` varchar(137),
        `NAME` varchar(255) character set utf8mb4 not null,
        `PUBLICKEY` varchar(255),
        `PUBLICKEYLOCK` varchar(255),
        `SUBMITTER` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `NODE_DELIVERY` (
        `DELIVERIES_ID` bigint not null,
        `NODE_ID` bigint not null
    ) engine=InnoDB;

    create table `NODE_SEGMENT` (
        `NODE_ID` bigint not null,
        `SEGMENTLIST_ID` bigint not null,
        primary key (`NODE_ID`, `SEGMENTLIST_ID`)
    ) engine=InnoDB;

    create table `PROCESSTICKET` (
        `PASSWORDRESETPROCESS` bit,
        `EXPIRATIONTIMESTAMP` bigint not null,
        `ID` bigint not null auto_increment,
        `USERUUID` varchar(36),
        `UUID` varchar(36),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `PROCESSTICKET_AUTHENTICATIONTICKET` (
        `AUTHENTICATIONTICKETS_ID` bigint not null,
        `PROCESSTICKET_ID` bigint not null,
        primary key (`AUTHENTICATIONTICKETS_ID`, `PROCESSTICKET_ID`)
    ) engine=InnoDB;

    create table `PROCESSTICKET_PAGELIST` (
        `PAGELIST_ORDER` integer not null,
        `PROCESSTICKET_ID` bigint not null,
        `PAGELIST` varchar(255),
        primary key (`PAGELIST_ORDER`, `PROCESSTICKET_ID`)
    ) engine=InnoDB;

    create table `PROCESSTICKET_PROCESSTICKETATTRIBUTES` (
        `PROCESSTICKET_ID` bigint not null,
        `PROCESSTICKETATTRIBUTES` varchar(255),
        `PROCESSTICKETATTRIBUTES_KEY` varchar(255) not null,
        primary key (`PROCESSTICKET_ID`, `PROCESSTICKETATTRIBUTES_KEY`)
    ) engine=InnoDB;

    create table `REVINFO` (
        `REV` bigint not null auto_increment,
        `REVTSTMP` bigint,
        `ADDRESS` varchar(255),
        primary key (`REV`)
    ) engine=InnoDB;

    create table `RLE` (
        `LICENSED` bit not null,
        `SECUROOMLICENSED` bit not null,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `AUTHORITY` varchar(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMCUSTOMFIELD_AUD` (
        `DEFAULTVALUEBOOLEAN` bit,
        `DEFAULTVALUENUMBER` integer,
        `LINKASBUTTON` bit,
        `MAXFILESIZE` integer,
        `NUMERATION` integer,
        `PROCESSPAGEPOSITION` integer,
        `REQUIRED` bit,
        `REVTYPE` tinyint,
        `SENDNOTIFICATION` bit,
        `TEXTAREASIZE` integer,
        `USEUSERATTRIBUTEASDEFAULTVALUE` bit,
        `CREATEDDATE` bigint,
        `DEFAULTVALUEDATE` bigint,
        `DEFAULTVALUEDATEEND` bigint,
        `ID` bigint not null,
        `REV` bigint not null,
        `TYPE` varchar(31) not null,
        `UUID` varchar(36),
        `ALLOWEDFILETYPES` varchar(255),
        `CREATEDBY` varchar(255),
        `HINT` varchar(255),
        `LINKASBUTTONICON` varchar(255),
        `NAME` varchar(255),
        `REGEX` varchar(255),
        `USERATTRIBUTEFORDEFAULTVALUE` varchar(255),
        `DEFAULTVALUETEXT` mediumtext,
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `SECUFORMCUSTOMFIELD_SECUFORMSELECTVALUE_AUD` (
        `REVTYPE` tinyint,
        `CUSTOMFIELDSELECTION_ID` bigint not null,
        `REV` bigint not null,
        `SELECTVALUES_ID` bigint not null,
        primary key (`CUSTOMFIELDSELECTION_ID`, `REV`, `SELECTVALUES_ID`)
    ) engine=InnoDB;

    create table `SECUFORMPROCESSPAGE_AUD` (
        `PROCESSPAGENUMERATION` integer,
        `REVTYPE` tinyint,
        `CREATEDDATE` bigint,
        `ID` bigint not null,
        `REV` bigint not null,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        `ICON` varchar(255),
        `TITLE` varchar(255),
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `SECUFORMRECIPIENT_AUD` (
        `REVTYPE` tinyint,
        `CREATEDDATE` bigint,
        `ID` bigint not null,
        `REV` bigint not null,
        `USER_ID` bigint,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `SECUFORMSELECTVALUE_AUD` (
        `REVTYPE` tinyint,
        `SORTINDEX` integer,
        `ID` bigint not null,
        `REV` bigint not null,
        `UUID` varchar(36),
        `DEFAULTDISPLAYVALUE` varchar(255),
        `VALUE` varchar(255),
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `SECUFORMSELECTVALUE_SECUFORMRECIPIENT_AUD` (
        `REVTYPE` tinyint,
        `REV` bigint not null,
        `SECUFORMRECIPIENTS_ID` bigint not null,
        `SECUFORMSELECTVALUE_ID` bigint not null,
        primary key (`REV`, `SECUFORMRECIPIENTS_ID`, `SECUFORMSELECTVALUE_ID`)
    ) engine=InnoDB;

    create table `SECUFORMTRANSLATION_AUD` (
        `REVTYPE` tinyint,
        `CREATEDDATE` bigint,
        `ID` bigint not null,
        `REV` bigint not null,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        `LANGUAGE` varchar(255),
        `MESSAGES` mediumtext,
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `SECUFORM_AUD` (
        `DELIVERYPROCESSED` bit,
        `HASCAPTCHA` bit,
        `HASDISCLAIMER` bit,
        `HASFOOTER` bit,
        `HASIMPRESSUMFOOTER` bit,
        `HASPRIVACYFOOTER` bit,
        `HASSUPPORTFOOTER` bit,
        `ISACTIVE` bit,
        `ISSUBMITBOXTEMPLATE` bit,
        `ONLYAUTHENTICATEDSENDER` bit,
        `PROCESSUSE` bit,
        `REVTYPE` tinyint,
        `SECURITYLEVEL` integer,
        `SHOWCOMPANYLOGO` bit,
        `SHOWEMAIL` bit,
        `SHOWFULLUSERNAME` bit,
        `TRANSPARENCY` integer,
        `USEDARKTHEME` bit,
        `CREATEDDATE` bigint,
        `ID` bigint not null,
        `LASTACTIVATIONDATE` datetime(6),
        `REV` bigint not null,
        `SENDER_ID` bigint,
        `UUID` varchar(36),
        `BUTTONCOLOR` varchar(255),
        `BUTTONDISPLAY` varchar(255),
        `CREATEDBY` varchar(255),
        `DEFAULTLANGUAGE` varchar(255),
        `IMPRESSUMFOOTERLINK` varchar(255),
        `NAME` varchar(255),
        `PRIVACYFOOTERLINK` varchar(255),
        `SECUFORMDELIVEREDREDIRECTIONURL` varchar(255),
        `SUPPORTFOOTERLINK` varchar(255),
        `TEXTCOLOR` varchar(255),
        `TRAILINGPATH` varchar(255),
        `DESCRIPTION` mediumtext,
        `DISCLAIMERHTML` mediumtext,
        `DISCLAIMERMARKDOWN` mediumtext,
        `SECUFORMDELIVEREDMESSAGE` mediumtext,
        `SECUFORMDELIVEREDTITLE` mediumtext,
        `SUBMITTERNOTIFICATIONMESSAGE` mediumtext,
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `SECUFORM_NODE` (
        `NODE_ID` bigint not null,
        `SECUFORM_ID` bigint,
        primary key (`NODE_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMCUSTOMFIELD_AUD` (
        `REVTYPE` tinyint,
        `CUSTOMFIELDS_ID` bigint not null,
        `REV` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`CUSTOMFIELDS_ID`, `REV`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMPROCESSPAGE_AUD` (
        `REVTYPE` tinyint,
        `PROCESSPAGES_ID` bigint not null,
        `REV` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`PROCESSPAGES_ID`, `REV`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMRECIPIENT_AUD` (
        `REVTYPE` tinyint,
        `REV` bigint not null,
        `SECUFORMRECIPIENTS_ID` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`REV`, `SECUFORMRECIPIENTS_ID`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMTRANSLATION_AUD` (
        `REVTYPE` tinyint,
        `REV` bigint not null,
        `SECUFORM_ID` bigint not null,
        `TRANSLATIONS_ID` bigint not null,
        primary key (`REV`, `SECUFORM_ID`, `TRANSLATIONS_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_USER_AUD` (
        `REVTYPE` tinyint,
        `OWNERS_ID` bigint not null,
        `REV` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`OWNERS_ID`, `REV`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUPASS` (
        `ID` bigint not null auto_increment,
        `USERUUID` binary(16) not null,
        `KEYPAIRGENERATIONALGORITHM` varchar(255) not null,
        `PRIVATEKEYENCRYPTIONINITIALIZATIONVECTOR` varbinary(255) not null,
        `SALT` varbinary(255) not null,
        `ENCRYPTEDPRIVATEKEY` blob not null,
        `PUBLICKEY` blob not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORM` (
        `DELIVERYPROCESSED` bit not null,
        `HASCAPTCHA` bit not null,
        `HASDISCLAIMER` bit not null,
        `HASFOOTER` bit not null,
        `HASIMPRESSUMFOOTER` bit not null,
        `HASPRIVACYFOOTER` bit not null,
        `HASSUPPORTFOOTER` bit not null,
        `ISACTIVE` bit not null,
        `ISSUBMITBOXTEMPLATE` bit not null,
        `ONLYAUTHENTICATEDSENDER` bit not null,
        `PROCESSUSE` bit not null,
        `SECURITYLEVEL` integer not null,
        `SHOWCOMPANYLOGO` bit not null,
        `SHOWEMAIL` bit not null,
        `SHOWFULLUSERNAME` bit not null,
        `TRANSPARENCY` integer not null,
        `USEDARKTHEME` bit not null,
        `BACKGROUNDFILE_ID` bigint,
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `LASTACTIVATIONDATE` datetime(6),
        `SENDER_ID` bigint,
        `UUID` varchar(36),
        `BUTTONCOLOR` varchar(255),
        `BUTTONDISPLAY` varchar(255),
        `CREATEDBY` varchar(255),
        `DEFAULTLANGUAGE` varchar(255),
        `IMPRESSUMFOOTERLINK` varchar(255),
        `NAME` varchar(255),
        `PRIVACYFOOTERLINK` varchar(255),
        `SECUFORMDELIVEREDREDIRECTIONURL` varchar(255),
        `SUPPORTFOOTERLINK` varchar(255),
        `TEXTCOLOR` varchar(255),
        `TRAILINGPATH` varchar(255),
        `DESCRIPTION` mediumtext,
        `DISCLAIMERHTML` mediumtext,
        `DISCLAIMERMARKDOWN` mediumtext,
        `SECUFORMDELIVEREDMESSAGE` mediumtext character set utf8mb4,
        `SECUFORMDELIVEREDTITLE` mediumtext,
        `SUBMITTERNOTIFICATIONMESSAGE` mediumtext,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMCUSTOMFIELD` (
        `DEFAULTVALUEBOOLEAN` bit,
        `DEFAULTVALUENUMBER` integer,
        `LINKASBUTTON` bit,
        `MAXFILESIZE` integer,
        `NUMERATION` integer not null,
        `PROCESSPAGEPOSITION` integer not null,
        `REQUIRED` bit not null,
        `SENDNOTIFICATION` bit,
        `TEXTAREASIZE` integer,
        `USEUSERATTRIBUTEASDEFAULTVALUE` bit,
        `CREATEDDATE` bigint,
        `DEFAULTVALUEDATE` bigint,
        `DEFAULTVALUEDATEEND` bigint,
        `ID` bigint not null auto_increment,
        `TYPE` varchar(31) not null,
        `UUID` varchar(36),
        `ALLOWEDFILETYPES` varchar(255),
        `CREATEDBY` varchar(255),
        `HINT` varchar(255),
        `LINKASBUTTONICON` varchar(255),
        `NAME` varchar(255),
        `REGEX` varchar(255),
        `USERATTRIBUTEFORDEFAULTVALUE` varchar(255),
        `DEFAULTVALUETEXT` mediumtext,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMCUSTOMFIELD_SECUFORMSELECTVALUE` (
        `CUSTOMFIELDSELECTION_ID` bigint not null,
        `SELECTVALUES_ID` bigint not null,
        primary key (`CUSTOMFIELDSELECTION_ID`, `SELECTVALUES_ID`)
    ) engine=InnoDB;

    create table `SECUFORMPROCESSPAGE` (
        `PROCESSPAGENUMERATION` integer not null,
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        `ICON` varchar(255),
        `TITLE` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMRECIPIENT` (
        `CREATEDDATE` bigint,
        `GROUP_ID` bigint,
        `ID` bigint not null auto_increment,
        `USER_ID` bigint,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMSELECTVALUE` (
        `SORTINDEX` integer not null,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `DEFAULTDISPLAYVALUE` varchar(255),
        `VALUE` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMSELECTVALUE_SECUFORMRECIPIENT` (
        `SECUFORMRECIPIENTS_ID` bigint not null,
        `SECUFORMSELECTVALUE_ID` bigint not null,
        primary key (`SECUFORMRECIPIENTS_ID`, `SECUFORMSELECTVALUE_ID`)
    ) engine=InnoDB;

    create table `SECUFORMSUBMISSIONAUTHTICKET` (
        `EXPIRATIONTIMESTAMP` bigint not null,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `AUTHENTICATIONKEY` varchar(255),
        `PERMITTEDSECUFORMUUID` varchar(255),
        `SENDERUUID` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORMTRANSLATION` (
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        `LANGUAGE` varchar(255),
        `MESSAGES` mediumtext character set utf8mb4,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMCUSTOMFIELD` (
        `CUSTOMFIELDS_ID` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`CUSTOMFIELDS_ID`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMPROCESSPAGE` (
        `PROCESSPAGES_ID` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`PROCESSPAGES_ID`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMRECIPIENT` (
        `SECUFORMRECIPIENTS_ID` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`SECUFORMRECIPIENTS_ID`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_SECUFORMTRANSLATION` (
        `SECUFORM_ID` bigint not null,
        `TRANSLATIONS_ID` bigint not null,
        primary key (`SECUFORM_ID`, `TRANSLATIONS_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_STATICFILE` (
        `DISCLAIMERIMAGES_ID` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`DISCLAIMERIMAGES_ID`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SECUFORM_USER` (
        `OWNERS_ID` bigint not null,
        `SECUFORM_ID` bigint not null,
        primary key (`OWNERS_ID`, `SECUFORM_ID`)
    ) engine=InnoDB;

    create table `SEGMENT` (
        `SEGMENTINDEX` integer not null,
        `CONTENTLENGTH` bigint not null,
        `ID` bigint not null auto_increment,
        `TRANSFERLENGTH` bigint not null,
        `DELIVERABLEUUID` varchar(36),
        `STORAGESLOTUUID` varchar(36),
        `UUID` varchar(36),
        `TRANSFERHASH` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SERVEREVENTLOG` (
        `DTYPE` integer not null,
        `CREATEDDATE` bigint not null,
        `ID` bigint not null auto_increment,
        `SESSIONID` varchar(36),
        `UUID` varchar(36),
        `DESCRIPTION` varchar(1024),
        `FEATUREKEY` varchar(255),
        `REMOTEADDRESS` varchar(255),
        `USERADDRESS` varchar(255),
        `USERSGROUP` varchar(255),
        `EVENTNAME` enum ('CONFIGCHANGED','DELIVERYDOWNLOADSTARTED','DOWNLOADFINISHED','ENTITYCREATED','ENTITYPROPERTYCHANGED','ENTITYSTATECHANGED','FEATUREUSED','NOTIFICATIONSENDINGFAILED','NOTIFICATIONSENT','SIGNUPREQUESTED','UPLOADFINISHED','USERLOGGEDIN','USERLOGGEDOUT'),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SHAREMEMBERSHIP` (
        `ISOWNER` bit not null,
        `STATE` integer not null,
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `NODE_ID` bigint not null,
        `SHAREMEMBER_ID` bigint,
        `STATECHANGEDTIMESTAMP` bigint not null,
        `CREATEDBY` varchar(36),
        `UUID` varchar(36),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SHAREMEMBERSHIP_PROPERTIES` (
        `SHAREMEMBERSHIP_ID` bigint not null,
        `PROPERTYKEY` varchar(255) not null,
        `PROPERTYVALUE` varchar(255),
        primary key (`SHAREMEMBERSHIP_ID`, `PROPERTYKEY`)
    ) engine=InnoDB;

    create table `STATICFILE` (
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `SIZE` bigint,
        `UUID` varchar(36),
        `CREATEDBY` varchar(255),
        `MIMETYPE` varchar(255),
        `NAME` varchar(255),
        `CONTENT` longblob,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `SUBMITBOX` (
        `ENABLED` bit not null,
        `ID` bigint not null auto_increment,
        `RANDOMURLPART` varchar(8),
        `SUBMITBOXQUOTA` bigint,
        `RECIPIENTUUID` varchar(36),
        `UUID` varchar(36),
        `DESCRIPTION` varchar(255),
        `NAME` varchar(255) not null,
        `TITLE` varchar(255),
        `WELCOMEMESSAGE` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `TFAAUTHAPPUSER` (
        `REGISTERED` bit not null,
        `ID` bigint not null auto_increment,
        `USERID` binary(16) not null,
        `SECRET` varchar(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `TEMPLATE` (
        `LANG` varchar(2),
        `TYPE` integer,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `TEMPLATENAME` varchar(255) not null,
        `CONTENT` mediumtext character set utf8mb4,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `USERFILEENCRYPTEDKEY` (
        `ID` bigint not null auto_increment,
        `FILEID` binary(16) not null,
        `USERID` binary(16) not null,
        `ENCRYPTEDKEY` varbinary(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `USER_AUD` (
        `ACCOUNTTYPE` integer,
        `ASSIGNEDLICENSETYPE` integer,
        `AUTOMATICALLYGENERATED` bit,
        `E2EENABLED` bit,
        `ENABLED` bit,
        `ISLDAPUSER` bit,
        `ISSAMLUSER` bit,
        `PIPENABLED` bit,
        `REVTYPE` tinyint,
        `SENDEMAILS` bit,
        `STATE` integer,
        `SUPERUSER` bit,
        `SYSTEMUSER` bit,
        `TFAOBLIGATED` bit,
        `CREATEDDATE` bigint,
        `FORCENEWPASSWORDDATE` bigint,
        `ID` bigint not null,
        `LASTCLEANUPREMINDERSENT` bigint,
        `LASTENABLED` bigint,
        `REV` bigint not null,
        `CREATEDBY` varchar(36),
        `UUID` varchar(36),
        `SECUPASSGENERATIONSALT` varchar(40),
        `PASSWORDHASH` varchar(130),
        `ADDRESS` varchar(255),
        `COMPANY` varchar(255),
        `DESCRIPTION` varchar(255),
        `FIRSTNAME` varchar(255),
        `LANGUAGE` varchar(255),
        `LASTNAME` varchar(255),
        `PHONE` varchar(255),
        `POSITION` varchar(255),
        `PUBLICKEYHASH` varchar(255),
        `SIGNATURE` varchar(255),
        `USERNAME` varchar(255),
        `PRIVATEKEY` mediumtext,
        `PUBLICKEY` mediumtext,
        `PUBLICKEYLOCK` mediumtext,
        primary key (`ID`, `REV`)
    ) engine=InnoDB;

    create table `UPLOADTICKET` (
        `SECURITYLEVEL` integer not null,
        `STATE` integer not null,
        `AUTHORIZEDCONTENTLENGTH` bigint not null,
        `BYTESCOMMITTED` bigint not null,
        `COMMITDATE` datetime(6),
        `COMMITTHRESHOLD` bigint not null,
        `CREATEDDATE` bigint,
        `ID` bigint not null auto_increment,
        `LASTACTIONDATE` bigint not null,
        `MAXIMUMCONTENTLENGTH` bigint not null,
        `RECIPIENT_ID` bigint,
        `SENDER_ID` bigint,
        `SUBMITBOX_ID` bigint,
        `DTYPE` varchar(31) not null,
        `CREATEDBY` varchar(36),
        `TARGETFOLDERUUID` varchar(36),
        `UUID` varchar(36),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `UPLOADTICKET_CREATEDFOLDERUUIDS` (
        `CREATEDFOLDERUUIDS_ORDER` integer not null,
        `UPLOADTICKET_ID` bigint not null,
        `CREATEDFOLDERUUIDS` varchar(255),
        primary key (`CREATEDFOLDERUUIDS_ORDER`, `UPLOADTICKET_ID`)
    ) engine=InnoDB;

    create table `UPLOADTICKET_FILEUUIDS` (
        `FILEUUIDS_ORDER` integer not null,
        `UPLOADTICKET_ID` bigint not null,
        `FILEUUIDS` varchar(255),
        primary key (`FILEUUIDS_ORDER`, `UPLOADTICKET_ID`)
    ) engine=InnoDB;

    create table `UPLOADTICKET_PROPERTIES` (
        `UPLOADTICKET_ID` bigint not null,
        `PROPERTYKEY` varchar(255) not null,
        `PROPERTYVALUE` varchar(255),
        primary key (`UPLOADTICKET_ID`, `PROPERTYKEY`)
    ) engine=InnoDB;

    create table `USER` (
        `ACCOUNTTYPE` integer not null,
        `ASSIGNEDLICENSETYPE` integer not null,
        `AUTOMATICALLYGENERATED` bit not null,
        `E2EENABLED` bit not null,
        `ENABLED` bit not null,
        `ISLDAPUSER` bit not null,
        `ISSAMLUSER` bit not null,
        `PIPENABLED` bit not null,
        `SENDEMAILS` bit not null,
        `STATE` integer not null,
        `SUPERUSER` bit not null,
        `SYSTEMUSER` bit not null,
        `TFAOBLIGATED` bit not null,
        `CREATEDDATE` bigint,
        `CURRENTLOGINDATE` bigint not null,
        `DEFAULTSUBMITBOX_ID` bigint,
        `FORCENEWPASSWORDDATE` bigint not null,
        `ID` bigint not null auto_increment,
        `LASTCLEANUPREMINDERSENT` bigint not null,
        `LASTENABLED` bigint not null,
        `LASTLOGIN` bigint not null,
        `CREATEDBY` varchar(36),
        `UUID` varchar(36),
        `SECUPASSGENERATIONSALT` varchar(40),
        `PASSWORDHASH` varchar(130) not null,
        `ADDRESS` varchar(255) not null,
        `COMPANY` varchar(255),
        `DESCRIPTION` varchar(255),
        `FIRSTNAME` varchar(255),
        `LANGUAGE` varchar(255),
        `LASTNAME` varchar(255),
        `PHONE` varchar(255),
        `POSITION` varchar(255),
        `PUBLICKEYHASH` varchar(255),
        `SIGNATURE` varchar(255),
        `USERNAME` varchar(255) not null,
        `PRIVATEKEY` mediumtext,
        `PUBLICKEY` mediumtext,
        `PUBLICKEYLOCK` mediumtext,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `USERGROUP` (
        `FIXEDGROUP` bit not null,
        `RANK` integer not null,
        `SYSTEMGROUP` bit not null,
        `USERGROUPTYPE` integer not null,
        `ID` bigint not null auto_increment,
        `UUID` varchar(36),
        `DESCRIPTION` varchar(255),
        `NAME` varchar(255) not null,
        primary key (`ID`)
    ) engine=InnoDB;

    create table `USERGROUP_CONFIGPROPERTY` (
        `PROPERTIES_ID` bigint not null,
        `USERGROUP_ID` bigint not null,
        primary key (`PROPERTIES_ID`, `USERGROUP_ID`)
    ) engine=InnoDB;

    create table `USERGROUP_RLE` (
        `ROLES_ID` bigint not null,
        `USERGROUP_ID` bigint not null,
        primary key (`ROLES_ID`, `USERGROUP_ID`)
    ) engine=InnoDB;

    create table `USER_DISCLAIMERACCEPTEDDESCRIPTOR` (
        `DISCLAIMERACCEPTEDDESCRIPTORS_ID` bigint not null,
        `USER_ID` bigint not null,
        primary key (`DISCLAIMERACCEPTEDDESCRIPTORS_ID`, `USER_ID`)
    ) engine=InnoDB;

    create table `USER_USERGROUP` (
        `GROUPS_ID` bigint not null,
        `USER_ID` bigint not null,
        primary key (`GROUPS_ID`, `USER_ID`)
    ) engine=InnoDB;

    create table `USER_PROPERTIES` (
        `USER_ID` bigint not null,
        `PROPERTYKEY` varchar(255) not null,
        `PROPERTYVALUE` varchar(255),
        primary key (`USER_ID`, `PROPERTYKEY`)
    ) engine=InnoDB;

    alter table `ACCESSDESCRIPTOR` 
       add constraint `UKfxvw4d1erugju2tr7hhgu2rc2` unique (`UUID`);

    alter table `AUTHENTICATIONTICKET` 
       add constraint `UK4yvogt03soro8veacjc7kh0fv` unique (`UUID`);

    alter table `CONFIGPROPERTY` 
       add constraint `UK3gakk0295m0qrp6jb1warv2wa` unique (`UUID`);

    alter table `DATAROOMDATABASEENTITY` 
       add constraint `UKhpvoh4kv1krbbk2mpc3hqsxjd` unique (`DATAROOMID`);

    alter table `DELIVERY` 
       add constraint `UKsy95k018qd8rt6oshi84cpig4` unique (`UUID`);

    alter table `DELIVERYTEMPLATE` 
       add constraint `UK6aph5h1ogcturh5p8hgloncmn` unique (`MESSAGE_ID`);

    alter table `DELIVERYTEMPLATE` 
       add constraint `UKqxdmg3kru1tm3xkqykm36mnk4` unique (`UUID`);

    alter table `DISCLAIMERACCEPTEDDESCRIPTOR` 
       add constraint `UKi0bx91tcxd9dthomadj9tr6ek` unique (`UUID`);

    alter table `DOWNLOADTICKET` 
       add constraint `UKoasj6xnhyogysrinr7g035qwk` unique (`UUID`);

    alter table `EMAILNOTIFICATION` 
       add constraint `UKlthjfv79j0ytl1lkhdikwh8mt` unique (`UUID`);

    alter table `FILEDATABASEENTITY` 
       add constraint `UKogyt8hduvd8qfv7ccgankluak` unique (`FILEID`);

    alter table `FOLDERDATABASEENTITY` 
       add constraint `UKmecmu731y0wcfurddgb1a862t` unique (`FOLDERID`);

    alter table `MESSAGE` 
       add constraint `UKtgfp2nia4df68ramif8fuviqn` unique (`UUID`);

    alter table `NODE` 
       add constraint `UK8shpw1pu6q9j13o14l5w0fix5` unique (`PARENTUUID`, `NAME`);

    alter table `NODE` 
       add constraint `UKfqtis8wos9r6a98s48copoyuw` unique (`DELIVERYTEMPLATE_ID`);

    alter table `NODE` 
       add constraint `UKecumqfhcmg4mnt9385r90t6i7` unique (`UUID`);

    alter table `NODE_DELIVERY` 
       add constraint `UKm65cqlh6wugop6yocbtdn7ue4` unique (`DELIVERIES_ID`);

    alter table `NODE_SEGMENT` 
       add constraint `UK7n2brenvy7lc288dmodp9yle3` unique (`SEGMENTLIST_ID`);

    alter table `PROCESSTICKET` 
       add constraint `UKkafgr42xls9e3jg4il42dijm6` unique (`UUID`);

    alter table `PROCESSTICKET_AUTHENTICATIONTICKET` 
       add constraint `UK7n3k7k718k54ix25g0mjbfdyr` unique (`AUTHENTICATIONTICKETS_ID`);

    alter table `RLE` 
       add constraint `UKt3x83nfca6yj2pg39od3uoq8j` unique (`UUID`);

    alter table `RLE` 
       add constraint `UKk598ddvm11jbjhf1uuo1g52br` unique (`AUTHORITY`);

    alter table `SECUPASS` 
       add constraint `UKou43ynv7ff3aejkcfdttieku4` unique (`USERUUID`);

    alter table `SECUFORM` 
       add constraint `UKekgvr6sq0khx8bmjpkgp91kf1` unique (`BACKGROUNDFILE_ID`);

    alter table `SECUFORM` 
       add constraint `UKmbu3bjh92b25f6ernh7hixdd1` unique (`UUID`);

    alter table `SECUFORMCUSTOMFIELD` 
       add constraint `UKdayh44y4vw1flmoepo74spgjg` unique (`NAME`);

    alter table `SECUFORMCUSTOMFIELD` 
       add constraint `UKrf3um3ig0q9cnex6cx8brdmu` unique (`UUID`);

    alter table `SECUFORMCUSTOMFIELD_SECUFORMSELECTVALUE` 
       add constraint `UKiyr95ef3yteq7mp177fd2347f` unique (`SELECTVALUES_ID`);

    alter table `SECUFORMPROCESSPAGE` 
       add constraint `UK8adggx7xd8at007oummb2tfgo` unique (`UUID`);

    alter table `SECUFORMRECIPIENT` 
       add constraint `UKp22jb26px1xffsl6pg9feyqi5` unique (`UUID`);

    alter table `SECUFORMSELECTVALUE` 
       add constraint `UK8lbh9a71tpv4u5nrjh9p9aiis` unique (`UUID`);

    alter table `SECUFORMSELECTVALUE_SECUFORMRECIPIENT` 
       add constraint `UK98hablkm3gjcfx26ql8b60a1o` unique (`SECUFORMRECIPIENTS_ID`);

    alter table `SECUFORMSUBMISSIONAUTHTICKET` 
       add constraint `UKeq8xg1upaxwt6uddslt43iyrh` unique (`UUID`);

    alter table `SECUFORMTRANSLATION` 
       add constraint `UKmkgqj23c9higbalc0nof0tenk` unique (`UUID`);

    alter table `SECUFORM_SECUFORMCUSTOMFIELD` 
       add constraint `UKqyhkqd1lds5xxy68jshqmeh8i` unique (`CUSTOMFIELDS_ID`);

    alter table `SECUFORM_SECUFORMPROCESSPAGE` 
       add constraint `UK1iidvgns4tgom6fp9qg6kcg3x` unique (`PROCESSPAGES_ID`);

    alter table `SECUFORM_SECUFORMRECIPIENT` 
       add constraint `UKge1bncjnql0k55i8mp88hehxc` unique (`SECUFORMRECIPIENTS_ID`);

    alter table `SECUFORM_SECUFORMTRANSLATION` 
       add constraint `UK70e2ir1y1ym1mgjair2xpr1ec` unique (`TRANSLATIONS_ID`);

    alter table `SECUFORM_STATICFILE` 
       add constraint `UKmgnufkw62o6l6hf6otbsl0i8m` unique (`DISCLAIMERIMAGES_ID`);

    alter table `SECUFORM_USER` 
       add constraint `UKak6rm3tjanq6wf2crtqupclea` unique (`OWNERS_ID`);

    alter table `SEGMENT` 
       add constraint `UKdylagg2dgc0d4x87djy9v7d8s` unique (`UUID`);

    alter table `SERVEREVENTLOG` 
       add constraint `UKepge46qcj0owmgsjbkns1irn0` unique (`UUID`);

    alter table `SHAREMEMBERSHIP` 
       add constraint `UKe0x928wnx027e384bmerjuftb` unique (`UUID`);

    alter table `STATICFILE` 
       add constraint `UKom6f4apjinib8l98dvwqxdv6k` unique (`UUID`);

    alter table `SUBMITBOX` 
       add constraint `UK903kaa4n0a4h38gq67vtpa8s9` unique (`UUID`);

    alter table `SUBMITBOX` 
       add constraint `UKg62moiuo0dra12wvr2gs39gk` unique (`NAME`);

    alter table `TFAAUTHAPPUSER` 
       add constraint `UKp90tkiv6tnhtpnbwgmekyahqn` unique (`USERID`);

    alter table `TEMPLATE` 
       add constraint `UKpmaghyp6g5m4tllh83tr1lly4` unique (`UUID`);

    alter table `UPLOADTICKET` 
       add constraint `UK90krfuohpj4aa8kuiebouw6rp` unique (`UUID`);

    alter table `USER` 
       add constraint `UKsunb0cr0x2mmk2rgbflrslupl` unique (`DEFAULTSUBMITBOX_ID`);

    alter table `USER` 
       add constraint `UKvetv3qdex6hy4r327tss3i5d` unique (`UUID`);

    alter table `USER` 
       add constraint `UKf8c23nkt8uro4ppuw02lxwlh1` unique (`ADDRESS`);

    alter table `USER` 
       add constraint `UK2te5rviavpwdw8f72mmatk1g0` unique (`USERNAME`);

    alter table `USERGROUP` 
       add constraint `UKp7g4f5fvsi5xylx431jguqotk` unique (`UUID`);

    alter table `USERGROUP` 
       add constraint `UKg1ml66fxuvd5ctyce7hgch41y` unique (`NAME`);

    alter table `USERGROUP_CONFIGPROPERTY` 
       add constraint `UKnsv1upta6ec257g8w47pvaedm` unique (`PROPERTIES_ID`);

    alter table `USER_DISCLAIMERACCEPTEDDESCRIPTOR` 
       add constraint `UKfto809fcmc0mrhe93lyear1sg` unique (`DISCLAIMERACCEPTEDDESCRIPTORS_ID`);

    alter table `ACCESSDESCRIPTOR_AUD` 
       add constraint `FKh1q19u1c6e14qso3d0w98a0u8` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `AUTHENTICATIONTICKET_GRANTEDROLES` 
       add constraint `FKq2mjogntcd86vrphbj5j27gwr` 
       foreign key (`AUTHENTICATIONTICKET_ID`) 
       references `AUTHENTICATIONTICKET` (`ID`);

    alter table `DELIVERYDOWNLOADPROTOCOL_FILENAMES` 
       add constraint `FKtbhp9486q9ywgu07it4pkhtnw` 
       foreign key (`DELIVERYDOWNLOADPROTOCOLID`) 
       references `DELIVERYDOWNLOADPROTOCOL` (`ID`);

    alter table `DELIVERY` 
       add constraint `FKr6n0ih9r1d10xwim7n0fdh8x9` 
       foreign key (`MESSAGE_ID`) 
       references `MESSAGE` (`ID`);

    alter table `DELIVERY` 
       add constraint `FK181tsoa5mqaa6a43e57t7yy4i` 
       foreign key (`RECIPIENT_ID`) 
       references `USER` (`ID`);

    alter table `DELIVERY` 
       add constraint `FKlxvs00kiyyg1tgvbm9vudmhjt` 
       foreign key (`SENDER_ID`) 
       references `USER` (`ID`);

    alter table `DELIVERYTEMPLATE` 
       add constraint `FKt3d1dgn6ivpdxuk6wb2c70aex` 
       foreign key (`MESSAGE_ID`) 
       references `MESSAGE` (`ID`);

    alter table `DELIVERYTEMPLATE_RECIPIENTS` 
       add constraint `FKnmujh2i6v1j9j32nxw7fntxg3` 
       foreign key (`DELIVERYTEMPLATE_ID`) 
       references `DELIVERYTEMPLATE` (`ID`);

    alter table `DOWNLOADTICKET` 
       add constraint `FK6u38mr9wgnu42tqbn50vu08en` 
       foreign key (`RECIPIENT_ID`) 
       references `USER` (`ID`);

    alter table `DOWNLOADTICKET` 
       add constraint `FKqqss1i0516tfckkxvp7y1cwl0` 
       foreign key (`SENDER_ID`) 
       references `NODE` (`ID`);

    alter table `DOWNLOADTICKET_FILEUUIDS` 
       add constraint `FKmcup223kvxutxrb54dcx4ya1y` 
       foreign key (`DOWNLOADTICKET_ID`) 
       references `DOWNLOADTICKET` (`ID`);

    alter table `DOWNLOADTICKET_PROPERTIES` 
       add constraint `FKjw7gqhfr17xlkrp2r60jesmo0` 
       foreign key (`DOWNLOADTICKET_ID`) 
       references `DOWNLOADTICKET` (`ID`);

    alter table `EMAILNOTIFICATION_AUD` 
       add constraint `FK2yw03tvigd6dw3q7evqqeyq1k` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `EMAILNOTIFICATION_BCCADDRESSES` 
       add constraint `FKkne8eqynvdq4tim74nl48pg8l` 
       foreign key (`EMAILNOTIFICATION_ID`) 
       references `EMAILNOTIFICATION` (`ID`);

    alter table `EMAILNOTIFICATION_HEADER` 
       add constraint `FKblm5lm83yl18mbx0vxwjigd2v` 
       foreign key (`EMAILNOTIFICATION_ID`) 
       references `EMAILNOTIFICATION` (`ID`);

    alter table `EMAILNOTIFICATION_NOTYETSENTADDRESSES` 
       add constraint `FKd4yhsx8i4s57fvaibc1lftw4v` 
       foreign key (`EMAILNOTIFICATION_ID`) 
       references `EMAILNOTIFICATION` (`ID`);

    alter table `NODE` 
       add constraint `FKiobmikmu1v0lh9vo27g3cu2sm` 
       foreign key (`OWNER_ID`) 
       references `SHAREMEMBERSHIP` (`ID`);

    alter table `NODE` 
       add constraint `FKim41fgo250gmq41mx37gd9rce` 
       foreign key (`DELIVERYTEMPLATE_ID`) 
       references `DELIVERYTEMPLATE` (`ID`);

    alter table `NODE_DELIVERY` 
       add constraint `FKi2mqr28xe22ij7rui9estvcr0` 
       foreign key (`DELIVERIES_ID`) 
       references `DELIVERY` (`ID`);

    alter table `NODE_DELIVERY` 
       add constraint `FKr4v1ptglsllur05qab69jh2jl` 
       foreign key (`NODE_ID`) 
       references `NODE` (`ID`);

    alter table `NODE_SEGMENT` 
       add constraint `FK1nbaobs70e95c9x29j904goeu` 
       foreign key (`SEGMENTLIST_ID`) 
       references `SEGMENT` (`ID`);

    alter table `NODE_SEGMENT` 
       add constraint `FKlfb3j8ujp6ft9q34evr1qg7sd` 
       foreign key (`NODE_ID`) 
       references `NODE` (`ID`);

    alter table `PROCESSTICKET_AUTHENTICATIONTICKET` 
       add constraint `FKiaa8engm0u7xp1hnrvlp1kvng` 
       foreign key (`AUTHENTICATIONTICKETS_ID`) 
       references `AUTHENTICATIONTICKET` (`ID`);

    alter table `PROCESSTICKET_AUTHENTICATIONTICKET` 
       add constraint `FKssgennxna79mn5som6vdk5a4r` 
       foreign key (`PROCESSTICKET_ID`) 
       references `PROCESSTICKET` (`ID`);

    alter table `PROCESSTICKET_PAGELIST` 
       add constraint `FKixb6pikp9fg23y4xsjd3lj0yc` 
       foreign key (`PROCESSTICKET_ID`) 
       references `PROCESSTICKET` (`ID`);

    alter table `PROCESSTICKET_PROCESSTICKETATTRIBUTES` 
       add constraint `FKremknnht12knuskgvo90b3vgg` 
       foreign key (`PROCESSTICKET_ID`) 
       references `PROCESSTICKET` (`ID`);

    alter table `SECUFORMCUSTOMFIELD_AUD` 
       add constraint `FKi4l99ysun9eagsmrd317ou8ef` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORMCUSTOMFIELD_SECUFORMSELECTVALUE_AUD` 
       add constraint `FKdyuhj9npnsfbo2fop2nsks9jy` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORMPROCESSPAGE_AUD` 
       add constraint `FKlajul2xhu8dnoc4osyj9mpaye` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORMRECIPIENT_AUD` 
       add constraint `FKkpqunskv1k2u1vo4stmisu6ro` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORMSELECTVALUE_AUD` 
       add constraint `FK35k7kg22tyq1cmk7eup1n6g8s` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORMSELECTVALUE_SECUFORMRECIPIENT_AUD` 
       add constraint `FK263syugo5xrighk16nu1e253r` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORMTRANSLATION_AUD` 
       add constraint `FKhd5x0bh0fnb94h4rddrjwjh9v` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM_AUD` 
       add constraint `FKgp7tql8o9noukgqhd70gmqnsg` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM_NODE` 
       add constraint `FKmfpw90mjs90rj7s72byoylrgk` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SECUFORM_NODE` 
       add constraint `FKedjuvj5a4f9v1n1hesxvqtx7b` 
       foreign key (`NODE_ID`) 
       references `NODE` (`ID`);

    alter table `SECUFORM_SECUFORMCUSTOMFIELD_AUD` 
       add constraint `FKeicaa2hfy5yxo2n2eqo0ffb0q` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM_SECUFORMPROCESSPAGE_AUD` 
       add constraint `FKrtmrg1dsojy1e5c416pkxg4ib` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM_SECUFORMRECIPIENT_AUD` 
       add constraint `FKr2g5dennwye2dv889hhlo432s` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM_SECUFORMTRANSLATION_AUD` 
       add constraint `FKmw9t7www5ounbeei4a6191dsy` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM_USER_AUD` 
       add constraint `FKemfafwju758gnfsqeqsp41ko6` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `SECUFORM` 
       add constraint `FKak05dwhdgoy2nph3wmf8m7bsq` 
       foreign key (`BACKGROUNDFILE_ID`) 
       references `STATICFILE` (`ID`);

    alter table `SECUFORM` 
       add constraint `FKgf44hwa3lamb2xdfb16xmbpiw` 
       foreign key (`SENDER_ID`) 
       references `USER` (`ID`);

    alter table `SECUFORMCUSTOMFIELD_SECUFORMSELECTVALUE` 
       add constraint `FK34jrv4rgtd147k8g9g5n6buww` 
       foreign key (`SELECTVALUES_ID`) 
       references `SECUFORMSELECTVALUE` (`ID`);

    alter table `SECUFORMCUSTOMFIELD_SECUFORMSELECTVALUE` 
       add constraint `FKm7p7v17bti37u90qlh9c86aci` 
       foreign key (`CUSTOMFIELDSELECTION_ID`) 
       references `SECUFORMCUSTOMFIELD` (`ID`);

    alter table `SECUFORMRECIPIENT` 
       add constraint `FKc5bgq1o768u4w1trhi7lktpud` 
       foreign key (`GROUP_ID`) 
       references `USERGROUP` (`ID`);

    alter table `SECUFORMRECIPIENT` 
       add constraint `FK4uvqd8qf4braiif3eq7bnm1sq` 
       foreign key (`USER_ID`) 
       references `USER` (`ID`);

    alter table `SECUFORMSELECTVALUE_SECUFORMRECIPIENT` 
       add constraint `FKhc0bvps1sxcxhw0cyugtsylbe` 
       foreign key (`SECUFORMRECIPIENTS_ID`) 
       references `SECUFORMRECIPIENT` (`ID`);

    alter table `SECUFORMSELECTVALUE_SECUFORMRECIPIENT` 
       add constraint `FKp5p7hmm36ycfumxx5jk113ata` 
       foreign key (`SECUFORMSELECTVALUE_ID`) 
       references `SECUFORMSELECTVALUE` (`ID`);

    alter table `SECUFORM_SECUFORMCUSTOMFIELD` 
       add constraint `FKn3wifjem4gc6f06mnavipp6xx` 
       foreign key (`CUSTOMFIELDS_ID`) 
       references `SECUFORMCUSTOMFIELD` (`ID`);

    alter table `SECUFORM_SECUFORMCUSTOMFIELD` 
       add constraint `FKdtigmukludu082y0ytixqcvlb` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SECUFORM_SECUFORMPROCESSPAGE` 
       add constraint `FKfepe73xoe4qe87dddjtqees9u` 
       foreign key (`PROCESSPAGES_ID`) 
       references `SECUFORMPROCESSPAGE` (`ID`);

    alter table `SECUFORM_SECUFORMPROCESSPAGE` 
       add constraint `FKb6qcw4ukjfpkabtrho6n8s6aa` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SECUFORM_SECUFORMRECIPIENT` 
       add constraint `FK4h9aq3ychxwkcpm55igd3qwdj` 
       foreign key (`SECUFORMRECIPIENTS_ID`) 
       references `SECUFORMRECIPIENT` (`ID`);

    alter table `SECUFORM_SECUFORMRECIPIENT` 
       add constraint `FK1yd1428wcnoh91uph2398heis` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SECUFORM_SECUFORMTRANSLATION` 
       add constraint `FKb68wk2ly43xo6fdb0abwaji4t` 
       foreign key (`TRANSLATIONS_ID`) 
       references `SECUFORMTRANSLATION` (`ID`);

    alter table `SECUFORM_SECUFORMTRANSLATION` 
       add constraint `FKnfnc5smgglrg6a5tugxq1rd56` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SECUFORM_STATICFILE` 
       add constraint `FK7up3dxf46nyq7jlmx8aps2p89` 
       foreign key (`DISCLAIMERIMAGES_ID`) 
       references `STATICFILE` (`ID`);

    alter table `SECUFORM_STATICFILE` 
       add constraint `FK9aucbo6jkpmq6vrribv549twm` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SECUFORM_USER` 
       add constraint `FKn4xcwenv8wfjvsoue4tvina56` 
       foreign key (`OWNERS_ID`) 
       references `USER` (`ID`);

    alter table `SECUFORM_USER` 
       add constraint `FK2t98ckwbdyrpnq1c9humf5vu8` 
       foreign key (`SECUFORM_ID`) 
       references `SECUFORM` (`ID`);

    alter table `SHAREMEMBERSHIP` 
       add constraint `FKx9juof89w3kqd057rwfxp6rn` 
       foreign key (`NODE_ID`) 
       references `NODE` (`ID`);

    alter table `SHAREMEMBERSHIP` 
       add constraint `FKm1e3id27gxovgcp4l0hs518xo` 
       foreign key (`SHAREMEMBER_ID`) 
       references `USER` (`ID`);

    alter table `SHAREMEMBERSHIP_PROPERTIES` 
       add constraint `FKfg9mnw0dbjikl4co3nrg9tue4` 
       foreign key (`SHAREMEMBERSHIP_ID`) 
       references `SHAREMEMBERSHIP` (`ID`);

    alter table `USER_AUD` 
       add constraint `FK9ffvr1rcca86xfmgn4ry7195v` 
       foreign key (`REV`) 
       references `REVINFO` (`REV`);

    alter table `UPLOADTICKET` 
       add constraint `FK870ba4j7tg5vy7vapn2an8smf` 
       foreign key (`RECIPIENT_ID`) 
       references `NODE` (`ID`);

    alter table `UPLOADTICKET` 
       add constraint `FKjhwlsd6xu7gooyqhtqoqsmthh` 
       foreign key (`SENDER_ID`) 
       references `USER` (`ID`);

    alter table `UPLOADTICKET` 
       add constraint `FKrf4r6iis5xkhs4bhvphd1ajie` 
       foreign key (`SUBMITBOX_ID`) 
       references `SUBMITBOX` (`ID`);

    alter table `UPLOADTICKET_CREATEDFOLDERUUIDS` 
       add constraint `FK31oq03q227a05gw7auubagms2` 
       foreign key (`UPLOADTICKET_ID`) 
       references `UPLOADTICKET` (`ID`);

    alter table `UPLOADTICKET_FILEUUIDS` 
       add constraint `FK4hfyisjfjj4a8h6qybq0tc4ho` 
       foreign key (`UPLOADTICKET_ID`) 
       references `UPLOADTICKET` (`ID`);

    alter table `UPLOADTICKET_PROPERTIES` 
       add constraint `FKgmxnmxisjrp3ccdeohyuiuowm` 
       foreign key (`UPLOADTICKET_ID`) 
       references `UPLOADTICKET` (`ID`);

    alter table `USER` 
       add constraint `FK5axmmytqbducrsvpv1tdub870` 
       foreign key (`DEFAULTSUBMITBOX_ID`) 
       references `SUBMITBOX` (`ID`);

    alter table `USERGROUP_CONFIGPROPERTY` 
       add constraint `FKcxvxhk1ovl2wnbbv4tg4es9i9` 
       foreign key (`PROPERTIES_ID`) 
       references `CONFIGPROPERTY` (`ID`);

    alter table `USERGROUP_CONFIGPROPERTY` 
       add constraint `FKcplqv1iahr54amuwjr7jhqg2t` 
       foreign key (`USERGROUP_ID`) 
       references `USERGROUP` (`ID`);

    alter table `USERGROUP_RLE` 
       add constraint `FKcndf75r22ksw7d4pypaejcmw8` 
       foreign key (`ROLES_ID`) 
       references `RLE` (`ID`);

    alter table `USERGROUP_RLE` 
       add constraint `FK2g2efdpkrd4x2s4uhsgak5l3p` 
       foreign key (`USERGROUP_ID`) 
       references `USERGROUP` (`ID`);

    alter table `USER_DISCLAIMERACCEPTEDDESCRIPTOR` 
       add constraint `FKi0v83qs8r31xqednp6iefwp7w` 
       foreign key (`DISCLAIMERACCEPTEDDESCRIPTORS_ID`) 
       references `DISCLAIMERACCEPTEDDESCRIPTOR` (`ID`);

    alter table `USER_DISCLAIMERACCEPTEDDESCRIPTOR` 
       add constraint `FKsh2j99spbv7i9xfc9vkeid78j` 
       foreign key (`USER_ID`) 
       references `USER` (`ID`);

    alter table `USER_USERGROUP` 
       add constraint `FKm0umebclf4f9dl1w255ktbccb` 
       foreign key (`GROUPS_ID`) 
       references `USERGROUP` (`ID`);

    alter table `USER_USERGROUP` 
       add constraint `FK7kwq11d385tc1wktbe8e64kwv` 
       foreign key (`USER_ID`) 
       references `USER` (`ID`);

    alter table `USER_PROPERTIES` 
       add constraint `FKjtgosy8inp77jl985sqjv2iyt` 
       foreign key (`USER_ID`) 
       references `USER` (`ID`);

-- Not mapped by an entity: read by the native queries of the dataroom activity report

    create table `DATAROOM_FILEACTIVITY` (
        `FILEVERSION` integer,
        `HAPPENEDAT` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `DATAROOMNAME` varchar(255),
        `FILENAME` varchar(255),
        `FILEPATH` varchar(4096),
        `TYPE` varchar(255) not null,
        `USEREMAIL` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `DATAROOM_ACTIVITY` (
        `HAPPENEDAT` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `DATAROOMID` binary(16),
        `DATAROOMNAME` varchar(255),
        `NEWVALUE` varchar(255),
        `PREVIOUSVALUE` varchar(255),
        `TYPE` varchar(255) not null,
        `USEREMAIL` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

    create table `ACTIVITY_LOG` (
        `HAPPENEDAT` datetime(6) not null,
        `ID` bigint not null auto_increment,
        `DATAROOM_ID` binary(16),
        `ACTIVITYVALUE` varchar(255),
        `CONTENT_NAME` varchar(255),
        `CONTENT_PATH` varchar(4096),
        `CONTENT_TYPE` varchar(255),
        `DATAROOM_NAME` varchar(255),
        `EVENT_TYPE` varchar(255) not null,
        `PREVIOUSVALUE` varchar(255),
        `USEREMAIL` varchar(255),
        primary key (`ID`)
    ) engine=InnoDB;

