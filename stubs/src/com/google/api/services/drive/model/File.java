// Stand-in for the Drive API's File model: a file's metadata.
package com.google.api.services.drive.model;

import java.util.ArrayList;
import java.util.List;

public class File
{
	private String mId;
	private String mTitle;
	private String mDescription;
	private String mMimeType;
	private String mDownloadUrl;
	private String mOriginalFilename;
	/**
	 * Starts as an empty list, whereas the Drive model leaves parents null until set; copy and
	 * setParents store copies of the list.
	 */
	private List<ParentReference> mParents = new ArrayList<ParentReference>();

	public File copy()
	{
		File file = new File();
		file.mId = mId;
		file.mTitle = mTitle;
		file.mDescription = mDescription;
		file.mMimeType = mMimeType;
		file.mDownloadUrl = mDownloadUrl;
		file.mOriginalFilename = mOriginalFilename;
		file.mParents = new ArrayList<ParentReference>(mParents);
		return file;
	}

	public String getId()
	{
		return mId;
	}

	public File setId(String id)
	{
		mId = id;
		return this;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public File setTitle(String title)
	{
		mTitle = title;
		return this;
	}

	public File setDescription(String description)
	{
		mDescription = description;
		return this;
	}

	public File setMimeType(String mimeType)
	{
		mMimeType = mimeType;
		return this;
	}

	public String getDownloadUrl()
	{
		return mDownloadUrl;
	}

	public File setDownloadUrl(String downloadUrl)
	{
		mDownloadUrl = downloadUrl;
		return this;
	}

	public String getOriginalFilename()
	{
		return mOriginalFilename;
	}

	public File setOriginalFilename(String originalFilename)
	{
		mOriginalFilename = originalFilename;
		return this;
	}

	public List<ParentReference> getParents()
	{
		return mParents;
	}

	public File setParents(List<ParentReference> parents)
	{
		mParents = new ArrayList<ParentReference>(parents);
		return this;
	}

	@Override
	public String toString()
	{
		return "File{id=" + mId + ", title=" + mTitle + ", mimeType=" + mMimeType + "}";
	}
}
