package com.jalmevik.teamie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.cropImage.Util;
import com.jalmevik.teamie.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * loading the avatar and other images asynchronously and cache the bitmap
 *
 */
public class DiskImageLoader
{
	private static Handler handler = new Handler();

	private static LruCache<String, Bitmap> imageCache;

	private static ExecutorService executorService = Executors
			.newFixedThreadPool(2);
	private static int screenW;
	private static int screenH;

	public DiskImageLoader(int scrW, int scrH)
	{
		screenW = scrW;
		screenH = scrH;

		// 设置缓存
		int MAXMEMONRY = (int) Runtime.getRuntime().maxMemory();
		int CACHEMEMONRY = MAXMEMONRY / 8;
		imageCache = new LruCache<String, Bitmap>(CACHEMEMONRY)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{ // 必须重写计算缓存大小的方法
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static Bitmap loadDrawable(final int smallRate,
			final String filePath, final ImageCallback callback)
	{
		Bitmap imgBmp = null;
		// 查看缓存中是否有
		if (imageCache != null && imageCache.get(filePath) != null)
			imgBmp = imageCache.get(filePath);
		else
		{
			executorService.submit(new Runnable()
			{
				public void run()
				{
					try
					{
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filePath, opt);

						int picWidth = opt.outWidth;
						int picHeight = opt.outHeight;
						if (picWidth == 0 || picHeight == 0)
						{
							return;
						}

						opt.inSampleSize = smallRate;
						if (picWidth > picHeight)
						{ // 横向图片
							if (picWidth > screenW)
								opt.inSampleSize *= picWidth / screenW;
						} else
						{ // 纵向图片
							if (picHeight > screenH)
								opt.inSampleSize *= picHeight / screenH;
						}
						opt.inJustDecodeBounds = false;
						final Bitmap bmp = BitmapFactory.decodeFile(filePath,
								opt);

						// 放入缓存
						if (imageCache != null)
							imageCache.put(filePath, bmp);

						handler.post(new Runnable()
						{
							public void run()
							{
								callback.imageLoaded(bmp);
							}
						});
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		return imgBmp;
	}

	public void loadImage(int smallRate, String filePath,
			final ImageView imageView)
	{
		loadImage(smallRate, filePath, imageView, true);
	}

	public void loadImage(final int smallRate, String filePath,
			final ImageView imageView, final boolean defaultImage)
	{
		if (filePath == null)
		{
			filePath = "";
		}
		if (imageView != null)
		{
			final String finalFilePath = filePath;

			final String finalFilePath1 = filePath;
			// 由于是异步加载image的所以需要通过tag对image进行校验以免出现重用现象
			Bitmap bmp = loadDrawable(smallRate, filePath,
					new ImageCallback()
					{
						public void imageLoaded(Bitmap bmp)
						{
							if (imageView.getTag().equals(finalFilePath))
							{
								ExifInterface exif = null;
								if (bmp != null)
								{
									try
									{
										exif = new ExifInterface(
												finalFilePath1);
									} catch (IOException e)
									{
										e.printStackTrace();
									}

									if (exif != null)
									{
										int rotation = exif
												.getAttributeInt(
														ExifInterface.TAG_ORIENTATION,
														-1);
										if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
										{
											bmp = Util.rotateImage(bmp, 90);
										} else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
										{
											bmp = Util.rotateImage(bmp, 180);
										} else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
										{
											bmp = Util.rotateImage(bmp, 270);
										}
									}

									imageView.setImageBitmap(bmp);
								} else if (defaultImage)
								{
									imageView
											.setImageResource(R.drawable.user_avatar_default);
								}
							}
						}
					});

			if (bmp != null)
			{
				if (imageView.getTag().equals(filePath))
				{
					ExifInterface exif = null;
					try
					{
						exif = new ExifInterface(finalFilePath1);
					} catch (IOException e)
					{
						e.printStackTrace();
					}

					if (exif != null)
					{
						int rotation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								-1);
						if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
						{
							bmp = Util.rotateImage(bmp, 90);
						} else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
						{
							bmp = Util.rotateImage(bmp, 180);
						} else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
						{
							bmp = Util.rotateImage(bmp, 270);
						}
					}

					imageView.setImageBitmap(bmp);
				}
			} else if (defaultImage)
			{
				imageView.setImageResource(R.drawable.user_avatar_default);
			}
		}
	}

	/**
	 * 对外界开放的回调接口
	 * 
	 */
	public interface ImageCallback
	{
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Bitmap bitmap);
	}
}
