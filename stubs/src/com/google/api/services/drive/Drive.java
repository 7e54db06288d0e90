// Stand-in for the Drive API client; Google's Drive servers can't be reached here. A small Drive
// in memory: files keep their metadata and bytes under new ids, are listed by parent page by page,
// and are downloaded again through the request factory. An unknown id fails with an IOException.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Drive
{
	/** Files a listing answers per page. */
	private static final int PAGE_SIZE = 2;
	private static final String DOWNLOAD_URL = "memory://drive/download/";
	private static final Pattern PARENT_QUERY = Pattern.compile("'([^']*)' in parents");

	private static final Map<String, File> sFiles = new LinkedHashMap<String, File>();
	private static final Map<String, byte[]> sContents = new HashMap<String, byte[]>();

	private final GoogleAccountCredential mCredential;

	public static class Builder
	{
		private final GoogleAccountCredential mCredential;

		public Builder(Object transport, Object jsonFactory, GoogleAccountCredential credential)
		{
			mCredential = credential;
		}

		public Drive build()
		{
			return new Drive(mCredential);
		}
	}

	/** A request, run by execute. */
	public abstract static class Call<T>
	{
		public abstract T execute() throws IOException;
	}

	public class AboutResource
	{
		public Call<com.google.api.services.drive.model.About> get()
		{
			return new Call<com.google.api.services.drive.model.About>()
			{
				public com.google.api.services.drive.model.About execute() throws IOException
				{
					String account = mCredential.getSelectedAccountName();
					if (account == null)
					{
						throw new UserRecoverableAuthIOException("No account selected", mCredential.newChooseAccountIntent());
					}
					return new com.google.api.services.drive.model.About(account);
				}
			};
		}
	}

	public class Files
	{
		public Call<File> insert(final File content, final ByteArrayContent mediaContent)
		{
			return new Call<File>()
			{
				public File execute()
				{
					synchronized (Drive.class)
					{
						String id = UUID.randomUUID().toString().replace("-", "");
						File stored = content.copy().setId(id).setOriginalFilename(content.getTitle()).setDownloadUrl(DOWNLOAD_URL + id);
						sFiles.put(id, stored);
						sContents.put(id, mediaContent.getBytes());
						return stored.copy();
					}
				}
			};
		}

		public Call<File> get(final String fileId)
		{
			return new Call<File>()
			{
				public File execute() throws IOException
				{
					synchronized (Drive.class)
					{
						return find(fileId).copy();
					}
				}
			};
		}

		public Call<File> update(final String fileId, final File content, final ByteArrayContent mediaContent)
		{
			return new Call<File>()
			{
				public File execute() throws IOException
				{
					synchronized (Drive.class)
					{
						File stored = find(fileId);
						// Only the title is taken from the given metadata, whereas Drive's update
						// also applies the other fields set on it.
						if (content.getTitle() != null)
						{
							stored.setTitle(content.getTitle());
						}
						sContents.put(fileId, mediaContent.getBytes());
						return stored.copy();
					}
				}
			};
		}

		public List list()
		{
			return new List();
		}

		public class List extends Call<FileList>
		{
			private String mQ;
			private String mPageToken;

			public List setQ(String q)
			{
				mQ = q;
				return this;
			}

			public List setPageToken(String pageToken)
			{
				mPageToken = pageToken;
				return this;
			}

			public String getPageToken()
			{
				return mPageToken;
			}

			public FileList execute()
			{
				// Only a query that is exactly 'id' in parents filters by parent; any other query,
				// or none, lists every file with at least one parent, whereas Drive applies the
				// whole query and also lists files without parents.
				Matcher parent = PARENT_QUERY.matcher(mQ == null ? "" : mQ);
				String parentId = parent.matches() ? parent.group(1) : null;
				java.util.List<File> matching = new ArrayList<File>();
				synchronized (Drive.class)
				{
					for (File file : sFiles.values())
					{
						for (int i = 0; i < file.getParents().size(); i++)
						{
							if (parentId == null || parentId.equals(file.getParents().get(i).getId()))
							{
								matching.add(file.copy());
								break;
							}
						}
					}
				}
				// The page token is the start index as a decimal string: five files give the
				// tokens 2 and 4, then null. Drive's tokens are opaque.
				int start = mPageToken == null || mPageToken.isEmpty() ? 0 : Integer.parseInt(mPageToken);
				int end = Math.min(start + PAGE_SIZE, matching.size());
				return new FileList(new ArrayList<File>(matching.subList(start, end)), end < matching.size() ? String.valueOf(end) : null);
			}
		}
	}

	public static class RequestFactory
	{
		public Call<DownloadResponse> buildGetRequest(final GenericUrl url)
		{
			return new Call<DownloadResponse>()
			{
				public DownloadResponse execute() throws IOException
				{
					String id = url.build().substring(DOWNLOAD_URL.length());
					synchronized (Drive.class)
					{
						find(id);
						return new DownloadResponse(sContents.get(id));
					}
				}
			};
		}
	}

	public static class DownloadResponse
	{
		private final byte[] mContent;

		DownloadResponse(byte[] content)
		{
			mContent = content;
		}

		public InputStream getContent()
		{
			return new ByteArrayInputStream(mContent);
		}
	}

	private Drive(GoogleAccountCredential credential)
	{
		mCredential = credential;
	}

	/** Test call: empties the Drive. */
	public static synchronized void reset()
	{
		sFiles.clear();
		sContents.clear();
	}

	public AboutResource about()
	{
		return new AboutResource();
	}

	public Files files()
	{
		return new Files();
	}

	public RequestFactory getRequestFactory()
	{
		return new RequestFactory();
	}

	private static File find(String fileId) throws IOException
	{
		File file = sFiles.get(fileId);
		if (file == null)
		{
			// Drive answers an unknown id with an HTTP error response; this stub throws a plain
			// IOException carrying that text.
			throw new IOException("404 Not Found: File not found: " + fileId);
		}
		return file;
	}
}
