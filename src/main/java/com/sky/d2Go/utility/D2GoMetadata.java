/*
 * Holds the fields shared by every downloaded item, copied from a SkyDownloadObject, and tells the
 * exact subclass by class equality. Each item also fetches its cover image into the app's files
 * folder and can delete it.
 */
package com.sky.d2Go.utility;

import android.content.Context;

import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.services.http.SkyDownloadObject;

import java.io.File;

public class D2GoMetadata
{
	public int id;
	public int age;
	public String title;
	public Environment environment;
	public String preferredLng;
	public String preferredSubsLng;

	public D2GoMetadata(SkyDownloadObject dAsset)
	{
		this.id = dAsset.idMovie;
		this.age = dAsset.age;
		this.title = dAsset.title;
		this.environment = dAsset.environment;
		this.preferredLng = dAsset.preferredLng;
		this.preferredSubsLng = dAsset.preferredSubsLng;
	}

	private String getCoverExtension()
	{
		// Series covers are PNG and all other kinds are JPG.
		return this.IsSerie() ? ".png" : ".jpg";
	}

	public String GetCoverPath()
	{
		// A name relative to getFilesDir, e.g. movie 42 gives "42.jpg", the file that deleteCover
		// removes.
		return this.id + this.getCoverExtension();
	}

	public boolean IsSerie()
	{
		// Exact class equality, so a subclass of D2GoSerie does not count as a series.
		return this.getClass().equals(D2GoSerie.class);
	}

	public boolean IsSeason()
	{
		return this.getClass().equals(D2GoSeason.class);
	}

	public boolean IsEpisode()
	{
		return this.getClass().equals(D2GoEpisode.class);
	}

	public boolean IsMovie()
	{
		return this.getClass().equals(D2GoMovie.class);
	}

	protected boolean downloadCover(Context context)
	{
		String imagesUrl = UrlHelper.getServerStaticUrl(context) + "moviecover/ch/images/";
		String folder = "";
		String imagePath = "";

		if(this.IsSerie())
		{
			folder = "series/";
			// E.g. series 7 gives ".../series/7_640x360.png" and movie 7 gives
			// ".../scenes/7/1_236x133.jpg".
			imagePath = imagesUrl + folder + this.id + "_640x360" + this.getCoverExtension();
		}
		else
		{
			folder = "scenes/";
			imagePath = imagesUrl + folder + this.id + "/1_236x133" + this.getCoverExtension();
		}

		ImageDownloader imgDL = new ImageDownloader(context);
		imgDL.execute(imagePath, "" + this.id, this.getCoverExtension());

		// The result is always true; the download's outcome is not checked here.
		return true;
	}

	protected boolean deleteCover(Context context)
	{
		File file = new File(context.getFilesDir(), this.GetCoverPath());
		// File.delete returns false when the file is absent or could not be removed.
		return file.delete();
	}
}
