package com.prirara.nE2Link.utils;

import com.prirara.nE2Link.utils.javabeans.HierarchicalManifest;
import com.prirara.nE2Link.utils.yamlbeans.YamlReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Optional;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;

/**
 * A device backup is recognised only by a manifest.yml file directly inside the chosen directory.
 */
public class BackupHelper
{
	/**
	 * Reads timestamp (date from manifest.yml) as String in "dd/MM/yyyy HH:mm"
	 * from a local directory that contains a backup.
	 *
	 * @param backupDirectory local directory, which is assumed to contain a device backup.
	 * @return the date and time as a string or "" if there is no valid timestamp to read.
	 * @example "20/03/2022 09:22"
	 */
	public static String getTimestampFromBackupManifest(BIFile backupDirectory)
	{
		// An exact type match is used, so subtypes of BDirectory are rejected and "" is returned.
		if (backupDirectory.getType() != BDirectory.TYPE)
			return "";
		BDirectory dir = (BDirectory) backupDirectory;
		Optional<BIFile> manifestOptional = Arrays.stream(dir.listFiles())
				.filter(f -> f.getFileName().equals(BackupConstants.ManifestFileName))
				.findFirst();
		if (!manifestOptional.isPresent())
			return "";

		BIFile manifestFile = manifestOptional.get();
		HierarchicalManifest manifest;

		// The try-with-resources blocks close the reader and then the stream, even when parsing
		// fails.
		try (InputStream is = manifestFile.getInputStream())
		{
			try (YamlReader yaml = new YamlReader(new BufferedReader(new InputStreamReader(is))))
			{
				manifest = yaml.read(HierarchicalManifest.class);
			}
		}
		catch (IOException e)
		{
			System.out.println("[BackupHelper.getTimestampFromBackupManifest] Failed to read manifest file.\nException: " + e.getMessage());

			return "";
		}

		// The manifest date is in ticks, 10000 per millisecond, counted from 0001-01-01 (see
		// BackupConstants).
		LocalDateTime localDateTime = ManifestHelper.fromUTCTimeTick(manifest.getDate());
		return localDateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
	}
}
