package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * File data object for the application
 * 
 *
 */

@NiagaraType
@NiagaraProperties({
	// None of the four properties set flags, so the generated slots use 0. partialFileContent
	// defaults to 65536, and the annotation and newProperty call must be changed together.
	@NiagaraProperty(
		name = "folderPath",
		type = "String",
		defaultValue = "\"\""
		),
	@NiagaraProperty(
		name = "filePath",
		type = "String",
		defaultValue = "\"\""
		),
	@NiagaraProperty(
		name = "offset",
		type = "int",
		defaultValue = "0"
		),
	@NiagaraProperty(
		name = "partialFileContent",
		type = "int",
		defaultValue = "65536"
		)
})
public class BFileDataArgs
extends BComponent {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "folderPath"

  /**
   * Slot for the {@code folderPath} property.
   * @see #getFolderPath
   * @see #setFolderPath
   */
  public static final Property folderPath = newProperty(0, "", null);

  /**
   * Get the {@code folderPath} property.
   * @see #folderPath
   */
  public String getFolderPath() { return getString(folderPath); }

  /**
   * Set the {@code folderPath} property.
   * @see #folderPath
   */
  public void setFolderPath(String v) { setString(folderPath, v, null); }

  //endregion Property "folderPath"

  //region Property "filePath"

  /**
   * Slot for the {@code filePath} property.
   * @see #getFilePath
   * @see #setFilePath
   */
  public static final Property filePath = newProperty(0, "", null);

  /**
   * Get the {@code filePath} property.
   * @see #filePath
   */
  public String getFilePath() { return getString(filePath); }

  /**
   * Set the {@code filePath} property.
   * @see #filePath
   */
  public void setFilePath(String v) { setString(filePath, v, null); }

  //endregion Property "filePath"

  //region Property "offset"

  /**
   * Slot for the {@code offset} property.
   * @see #getOffset
   * @see #setOffset
   */
  public static final Property offset = newProperty(0, 0, null);

  /**
   * Get the {@code offset} property.
   * @see #offset
   */
  public int getOffset() { return getInt(offset); }

  /**
   * Set the {@code offset} property.
   * @see #offset
   */
  public void setOffset(int v) { setInt(offset, v, null); }

  //endregion Property "offset"

  //region Property "partialFileContent"

  /**
   * Slot for the {@code partialFileContent} property.
   * @see #getPartialFileContent
   * @see #setPartialFileContent
   */
  public static final Property partialFileContent = newProperty(0, 65536, null);

  /**
   * Get the {@code partialFileContent} property.
   * @see #partialFileContent
   */
  public int getPartialFileContent() { return getInt(partialFileContent); }

  /**
   * Set the {@code partialFileContent} property.
   * @see #partialFileContent
   */
  public void setPartialFileContent(int v) { setInt(partialFileContent, v, null); }

  //endregion Property "partialFileContent"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileDataArgs.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	private byte[] fileContent;

	// fileContent is a plain field, not a property slot, so it is not part of the component's slot
	// state.
	public BFileDataArgs() 
	{ 
		this.fileContent = null;
	}

	// Only the content is set here; the paths stay empty, offset stays 0 and partialFileContent
	// stays 65536.
	public BFileDataArgs(byte[] fileContent) 
	{ 
		this.fileContent = fileContent;
	}

	// fileContent is left null, offset 0 and partialFileContent 65536.
	public BFileDataArgs(String folderPath, String filePath) 
	{ 
		this.setFolderPath(folderPath);
		this.setFilePath(filePath);
	}

	public BFileDataArgs(String folderPath, String	filePath, int offset, int partialFileContent) 
	{ 
		this.setFolderPath(folderPath);
		this.setFilePath(filePath);
		this.setOffset(offset);
		this.setPartialFileContent(partialFileContent);
		this.fileContent = null;
	}
	
	// This constructor is the only one that sets both the paths and the content.
	public BFileDataArgs(String folderPath, String	filePath, int offset, int partialFileContent, byte[] fileContent) 
	{ 
		this.setFolderPath(folderPath);
		this.setFilePath(filePath);
		this.setOffset(offset);
		this.setPartialFileContent(partialFileContent);
		this.fileContent = fileContent;
	}
	
	// Returns the array given to the constructor itself, not a copy, so changes through it are
	// visible here; it is null unless a byte[] constructor was used.
	public byte[] getFileContent() {
		return this.fileContent;
	}

}
