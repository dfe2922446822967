/*
 * Reads, deletes, creates and copies StaticFile records through a repository looked up by file
 * name. Each name lookup fails with IllegalArgumentException from Assert when nothing matches. New
 * records go through save(). If the record has no uuid yet and its name already exists in the
 * repository, save() replaces the name with a random UUID string.
 */
package com.dravanix.server.manager.file;

import com.dravanix.model.IStaticFile;
import com.dravanix.server.model.StaticFile;
import com.dravanix.server.persistence.misc.IStaticFileRepository;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@Component(value="staticFileManager")
public class StaticFileManagerImpl implements IStaticFileManager {

	private IStaticFileRepository staticFileRepository;

	@Override
	public IStaticFile getStaticFileByName(String name) {
		StaticFile staticFile = staticFileRepository.findByName(name);
		Assert.notNull(staticFile, "StaticFile with name '" + name + "' not found!");
		if (staticFile.getMimeType().startsWith("image/") == false) {
			//non-image files are served as generic binary content
			staticFile.setMimeType("application/octet-stream");	
		}
		return staticFile;
	}

	@Override
	@Transactional
	public IStaticFile deleteStaticFile(String name) {
		StaticFile staticFile = staticFileRepository.findByName(name);
		Assert.notNull(staticFile, "StaticFile with name '" + name + "' not found!");
		staticFileRepository.delete(staticFile);
		return staticFile;
	}

	@Override
	@Transactional 
	public IStaticFile createFromFile(MultipartFile file) throws IOException {
		long currentTimeMillis = System.currentTimeMillis();		
		// Every character outside letters, digits, dot, underscore and hyphen becomes an
		// underscore, so "my report (1).pdf" becomes "my_report__1_.pdf". A null original filename
		// throws NullPointerException.
		String fileName = Objects.requireNonNull(file.getOriginalFilename()).replaceAll("[^a-zA-Z0-9._-]", "_");
		StaticFile staticFile = new StaticFile(file.getBytes(), fileName, file.getContentType(), file.getSize(), currentTimeMillis, null);
		return save(staticFile);
	}

	@Override
	@Transactional
	public IStaticFile copyFile(String name) {
		IStaticFile original = staticFileRepository.findByName(name);
		Assert.notNull(original, "StaticFile with name '" + name + "' not found!");
		long currentTimeMillis = System.currentTimeMillis();
		// Reads the stored record directly, so the copy keeps the original mime type.
		// It keeps the original name, so save() finds the name taken
		// whenever the new object has no uuid.
		return save(new StaticFile(original.getContent(), original.getName(), original.getMimeType(), original.getSize(), currentTimeMillis, null));
	}

	@Override
	@Transactional
	public IStaticFile save(IStaticFile staticFile) {
		// Only records with a null uuid are checked. An existing record keeps its name even if
		// another record shares it. The random UUID replaces the whole name, so any file extension
		// is lost.
		if (staticFile.getUuid() == null && staticFileRepository.findByName(staticFile.getName()) != null) {
			//prevent duplicate name for 2 different files.
			staticFile.setName(UUID.randomUUID().toString());
		}
		// The cast accepts only StaticFile instances. Any other IStaticFile implementation throws
		// ClassCastException.
		staticFileRepository.save((StaticFile)staticFile);
		return staticFile;
	}

	@Autowired
	public void setStaticFileRepository(IStaticFileRepository staticFileRepository) {
		this.staticFileRepository = staticFileRepository;
	}
}
