/*
 * Assembles, as one Spring bean, the set of model, converter and revision classes that the
 * Hibernate session factory maps: a fixed list of core types plus the class sets contributed by
 * other beans. The bean takes its name, entityClasses, from the method, and
 * PersistenceConfiguration's sessionFactory asks for it by that qualifier and hands the classes to
 * LocalSessionFactoryBean as annotated classes. Three contributions may be absent from the
 * context, while the other four must exist for this bean to be created at all.
 */
package com.dravanix.server.spring;

import com.dravanix.config.model.ConfigProperty;
import com.dravanix.server.dao.hibernate.SerializeBase64Converter;
import com.dravanix.server.dao.hibernate.envers.CustomRevisionEntity;
import com.dravanix.server.model.AccessDescriptor;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.DeliveryTemplate;
import com.dravanix.server.model.DisclaimerAcceptedDescriptor;
import com.dravanix.server.model.FeatureServerEventLog;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.Folder;
import com.dravanix.server.model.Message;
import com.dravanix.server.model.Role;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormProcessPage;
import com.dravanix.server.model.SecuFormRecipient;
import com.dravanix.server.model.SecuFormShare;
import com.dravanix.server.model.SecuFormTranslation;
import com.dravanix.server.model.Segment;
import com.dravanix.server.model.ServerEventLog;
import com.dravanix.server.model.Share;
import com.dravanix.server.model.ShareMembership;
import com.dravanix.server.model.StaticFile;
import com.dravanix.server.model.SubmitBox;
import com.dravanix.server.model.SubmitShare;
import com.dravanix.server.model.Template;
import com.dravanix.server.model.User;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.model.customfield.CustomFieldCheckbox;
import com.dravanix.server.model.customfield.CustomFieldCheckboxMultiple;
import com.dravanix.server.model.customfield.CustomFieldDateMultiple;
import com.dravanix.server.model.customfield.CustomFieldDateSingle;
import com.dravanix.server.model.customfield.CustomFieldDropdown;
import com.dravanix.server.model.customfield.CustomFieldEmail;
import com.dravanix.server.model.customfield.CustomFieldFile;
import com.dravanix.server.model.customfield.CustomFieldLink;
import com.dravanix.server.model.customfield.CustomFieldNumber;
import com.dravanix.server.model.customfield.CustomFieldRadio;
import com.dravanix.server.model.customfield.CustomFieldRecipients;
import com.dravanix.server.model.customfield.CustomFieldSignature;
import com.dravanix.server.model.customfield.CustomFieldTextTemplate;
import com.dravanix.server.model.customfield.CustomFieldTextfield;
import com.dravanix.server.model.customfield.SecuFormCustomField;
import com.dravanix.server.model.customfield.SecuFormSelectValue;
import com.dravanix.server.model.process.AuthenticationTicket;
import com.dravanix.server.model.process.ProcessTicket;
import com.dravanix.server.model.process.SecuFormSubmissionAuthTicket;
import com.dravanix.server.model.transfer.DownloadTicket;
import com.dravanix.server.model.transfer.SubmitTicket;
import com.dravanix.server.model.transfer.UploadTicket;
import com.dravanix.server.notification.EmailNotification;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EntityConfiguration
{
	/**
	 * The three Optional parameters are merged only when a bean with that qualifier exists. The
	 * four plain Set parameters are required, so if a bean of one of those names is missing,
	 * Spring cannot create this bean and therefore cannot create the session factory. A
	 * contributor that has nothing to add can still supply an empty set.
	 */
	@Bean
	public Set<Class<?>> entityClasses(
			@Qualifier("dataroomDomainEntityClasses") Optional<Set<Class<?>>> dataroomDomainEntityClasses,
			@Qualifier("dataroomDomainEntityClassesInServer") Optional<Set<Class<?>>> dataroomDomainEntityClassesInServer,
			@Qualifier("deliveryDomainEntityClasses") Optional<Set<Class<?>>> deliveryDomainEntityClasses,
			@Qualifier("inboxForwardingEntityClasses") Set<Class<?>> inboxForwardingEntityClasses,
			@Qualifier("e2eeDomainEntityClasses") Set<Class<?>> e2eeDomainEntityClasses,
			@Qualifier("tfaDomainEntityClasses") Set<Class<?>> tfaDomainEntityClasses,
			@Qualifier("trustNetworksDomainEntityClasses") Set<Class<?>> trustNetworksDomainEntityClasses
	)
	{
		// A HashSet collapses duplicates, so a class listed here and also in a contributed set is
		// registered once. Its iteration order is unspecified, so nothing that reads this set
		// should depend on the order in which classes were added.
		Set<Class<?>> classes = new HashSet<>();

		// Every class in this set is turned into an array and passed to setAnnotatedClasses on the
		// session factory, which has no package scanning configured. A new model type therefore
		// has to be added here or to a contributed set to be mapped.
		classes.add(User.class);
		classes.add(UserGroup.class);
		classes.add(Role.class);
		classes.add(SubmitBox.class);
		classes.add(SecuForm.class);
		classes.add(SecuFormCustomField.class);
		classes.add(CustomFieldEmail.class);
		classes.add(CustomFieldTextfield.class);
		classes.add(CustomFieldTextTemplate.class);
		classes.add(CustomFieldNumber.class);
		classes.add(CustomFieldCheckbox.class);
		classes.add(CustomFieldCheckboxMultiple.class);
		classes.add(CustomFieldRadio.class);
		classes.add(CustomFieldDropdown.class);
		classes.add(CustomFieldLink.class);
		classes.add(CustomFieldFile.class);
		classes.add(CustomFieldDateSingle.class);
		classes.add(CustomFieldDateMultiple.class);
		classes.add(CustomFieldSignature.class);
		classes.add(CustomFieldRecipients.class);
		classes.add(SecuFormSelectValue.class);
		classes.add(SecuFormProcessPage.class);
		classes.add(SecuFormTranslation.class);
		classes.add(SecuFormRecipient.class);
		classes.add(SecuFormShare.class);
		classes.add(Template.class);
		classes.add(AccessDescriptor.class);
		classes.add(Segment.class);
		classes.add(DisclaimerAcceptedDescriptor.class);
		classes.add(Delivery.class);
		classes.add(DownloadTicket.class);
		classes.add(SubmitTicket.class);
		classes.add(UploadTicket.class);
		classes.add(Message.class);
		classes.add(Share.class);
		classes.add(DeliveryShare.class);
		classes.add(SubmitShare.class);
		classes.add(Folder.class);
		classes.add(FileNode.class);
		classes.add(ShareMembership.class);
		classes.add(DeliveryTemplate.class);
		classes.add(ServerEventLog.class);
		classes.add(FeatureServerEventLog.class);
		classes.add(ProcessTicket.class);
		classes.add(AuthenticationTicket.class);
		classes.add(SecuFormSubmissionAuthTicket.class);
		classes.add(EmailNotification.class);
		classes.add(ConfigProperty.class);
		classes.add(StaticFile.class);
		// The converter and the Envers revision entity are placed in the same set, so they reach
		// Hibernate through the same annotated-class registration as the model types.
		classes.add(SerializeBase64Converter.class);
		classes.add(CustomRevisionEntity.class);

		// ifPresent adds nothing when the Optional is empty, so an absent contributor simply
		// leaves its classes out instead of failing.
		dataroomDomainEntityClasses.ifPresent(classes::addAll);
		dataroomDomainEntityClassesInServer.ifPresent(classes::addAll);
		deliveryDomainEntityClasses.ifPresent(classes::addAll);
		// These four are added without a presence check because Spring has already resolved the
		// required beans before calling this method.
		classes.addAll(inboxForwardingEntityClasses);
		classes.addAll(e2eeDomainEntityClasses);
		classes.addAll(tfaDomainEntityClasses);
		classes.addAll(trustNetworksDomainEntityClasses);

		return classes;
	}
}
