/*
 * Builds a note share card: the note's date split into year, Chinese month name and two-digit day,
 * the note text or an emotion image, the user's name and circular avatar, a background image and a
 * QR code. setData starts up to four async loads (emotion, background, avatar, QR code), and each
 * success sets one of four flags. notifyIfReady calls notifyLoaded whenever isReady sees all four
 * flags set, while a null, recycled or failed bitmap calls notifyFailed. Content and background
 * are marked done at once when there is nothing to fetch. Here initPeriods is not a readiness
 * check: it only applies the default top background drawable.
 */
package com.brivazo.base.utils.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.resources.R;
import com.brivazo.user.manager.UserManager;

import java.util.Calendar;
import java.util.Date;

/**
 * The card is sized to the screen width; its height comes from measuring its content in
 * getAllHeight.
 */
public class NoteShareView extends BaseShareCardView {
  private Context context;
  // 分享主背景图
  private ImageView backImage;
  // 二维码图片
  private ImageView qrCodeImage;
  private TextView contentText;
  private LinearLayout descLayout;
  private TextView dayText;
  private TextView monthText;
  private TextView yearText;
  private ImageView avatarImage;
  private TextView userNameText;
  private ImageView emotionImage;

  /**
   * Readiness flags, one per load in setData; isReady requires all four.
   */
  private boolean backLoaded = false;
  private boolean avatarLoaded = false;
  private boolean contentLoaded = false;
  private boolean qrCodeLoaded = false;

  public NoteShareView(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    setBackgroundColor(0xFFffffff);
    this.context = context;
    View.inflate(this.context, R.layout.share_note_model, this);
    contentText = (TextView) findViewById(R.id.note_share_text);
    dayText = (TextView) findViewById(R.id.note_time_day);
    monthText = (TextView) findViewById(R.id.note_time_month);
    yearText = (TextView) findViewById(R.id.note_time_year);
    userNameText = (TextView) findViewById(R.id.note_user_name);
    avatarImage = (ImageView) findViewById(R.id.avatar);
    backImage = (ImageView) findViewById(R.id.note_share_image);
    qrCodeImage = (ImageView) findViewById(R.id.note_share_qrcode);
    emotionImage = (ImageView) findViewById(R.id.emotion_img);
    descLayout = (LinearLayout) findViewById(R.id.note_share_desc_layout);
    // Both the description block and the background image are stretched to the full screen width.
    descLayout.getLayoutParams().width = ScreenUtils.getInstance(this.context).getScreenWidth();
    backImage.getLayoutParams().width = ScreenUtils.getInstance(this.context).getScreenWidth();

    setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getInstance(this.context).getScreenWidth(),
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  @Override
  int getAllHeight() {
    // An UNSPECIFIED spec in both directions lets the content report its natural height, which is
    // returned as the card height.
    measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    return this.getMeasuredHeight();
  }

  @Override
  public void setImage(final Bitmap backBt) {
    // A null or recycled bitmap falls back to the default background drawable instead of being
    // set.
    if (backBt == null || backBt.isRecycled()) {
      initPeriods();
      return;
    }
    backImage.setImageBitmap(backBt);
  }

  /**
   * Applies the bundled top background; it is used both for a missing backUrl and for an unusable
   * bitmap.
   */
  public void initPeriods() {
    backImage.setImageResource(R.drawable.share_note_top_bg);
  }

  @Override
  public void setCornerImage(Bitmap bitmap) {

  }

  @Override
  public void setQRCode(Bitmap bitmap) {
    qrCodeImage.setImageBitmap(bitmap);
  }

  @Override
  void setData(ShareData shareData) {
    ShareNoteData noteData = (ShareNoteData) shareData;
    // Index 0 is the year, 1 the month name and 2 the zero-padded day.
    String[] dayAndMonth = formatDate(noteData.noteTime);
    yearText.setText(dayAndMonth[0]);
    monthText.setText(dayAndMonth[1]);
    dayText.setText(dayAndMonth[2]);
    if (!TextUtils.isEmpty(noteData.content)) {
      contentText.setText(noteData.content);
      contentText.setVisibility(View.VISIBLE);
      // Text content needs no loading, so this flag is set at once; readiness is still checked by
      // the later loads.
      contentLoaded = true;
    } else {
      contentText.setVisibility(View.GONE);
      // With no text, the emotion image stands in for the content when a URL exists; contentLoaded
      // then waits for it.
      if (!TextUtils.isEmpty(noteData.emotionUrl)) {
        emotionImage.setVisibility(VISIBLE);

        ImageRequestUtils.requestBitmap(getContext(), noteData.emotionUrl, new ImageRequestUtils.LoadCallback() {
          @Override
          public void onSuccess(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
              notifyFailed();
              return;
            }
            emotionImage.setImageBitmap(bitmap);
            contentLoaded = true;
            notifyIfReady();
          }

          @Override
          public void onFailed() {
            notifyFailed();
          }
        });
      } else {
        // Neither text nor emotion: the content area is hidden and counts as complete.
        emotionImage.setVisibility(GONE);
        contentLoaded = true;
        notifyIfReady();
      }
    }
    // An empty user name leaves the layout's default text.
    if (!TextUtils.isEmpty(UserManager.getInstance(context).getUserName())) {
      userNameText.setText(UserManager.getInstance(context).getUserName());
    }
    if (!TextUtils.isEmpty(noteData.backUrl)) {
      ImageRequestUtils.requestBitmap(getContext(), noteData.backUrl, new ImageRequestUtils.LoadCallback() {
        @Override
        public void onSuccess(Bitmap bitmap) {
          if (bitmap == null || bitmap.isRecycled()) {
            notifyFailed();
            return;
          }
          setImage(bitmap);
          backLoaded = true;
          notifyIfReady();
        }

        @Override
        public void onFailed() {
          notifyFailed();
        }
      });
    } else {
      // With no background URL, the default drawable is used and this part counts as complete.
      backLoaded = true;
      initPeriods();
      notifyIfReady();
    }
    // 头像的url
    String url = UserManager.getInstance(context).getUserData().getResult().getAvatar();

    ImageRequestUtils.requestBitmap(getContext(), url, new ImageRequestUtils.LoadCallback() {
      @Override
      public void onSuccess(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
          notifyFailed();
          return;
        }
        // toCircleBitmap may recycle the downloaded bitmap, so only the returned circle is used
        // afterwards.
        Bitmap circleBitmap = toCircleBitmap(bitmap);
        setAvatarBitmap(circleBitmap);
        avatarLoaded = true;
        notifyIfReady();
      }

      @Override
      public void onFailed() {
        notifyFailed();
      }
    });

    ShortLinkHelper.shortenUrl(noteData.link, new QrCodeUtils.BitmapCallback() {
      @Override
      public void onBitmapReady(Bitmap bitmap) {
        // Any unusable code bitmap fails the card instead of leaving the code blank.
        if (bitmap == null || bitmap.isRecycled()) {
          notifyFailed();
          return;
        }
        setQRCode(bitmap);
        qrCodeLoaded = true;
        notifyIfReady();
      }
    });
  }

  public void setAvatarBitmap(Bitmap avatarBitmap) {
    avatarImage.setImageBitmap(avatarBitmap);
  }

  /**
   * Uses the default Calendar for the device's time zone. For example, the 5th day of the third
   * month gives the month text "三月" and the day text "05".
   */
  public String[] formatDate(long time) {
    String[] result = new String[3];
    Date date = new Date(time);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    result[0] = String.valueOf(year);
    int month = calendar.get(Calendar.MONTH);
    result[1] = getMonthName(month);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    String dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    // Pads single-digit days; days 10 and above are kept as they are.
    if (day != 0 && day < 10) {
      dayStr = "0" + dayStr;
    }
    result[2] = dayStr;
    return result;
  }

  public String getMonthName(int month) {
    String monthName = "";
    String[] months = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
        "十一月", "十二月"};
    // Calendar.MONTH is zero-based, so 0 maps to "一月" and 11 to "十二月"; any other index throws
    // ArrayIndexOutOfBoundsException.
    monthName = months[month];
    return monthName;
  }

  public boolean isReady() {
    // True only after the background, QR code, avatar and content have all completed for the
    // current data.
    return backLoaded && qrCodeLoaded && avatarLoaded && contentLoaded;
  }

  private void notifyIfReady() {
    if (isReady()) {
      notifyLoaded();
    }
  }

  private static Bitmap toCircleBitmap(Bitmap bitmap) {
    // Crops a centred square; for a 300×200 bitmap the side is 200, with x = 50 and y = 0.
    int edgeLen = Math.min(bitmap.getWidth(), bitmap.getHeight());
    int x = (bitmap.getWidth() - edgeLen) / 2;
    int y = (bitmap.getHeight() - edgeLen) / 2;
    Bitmap tmpMap = Bitmap.createBitmap(bitmap, x, y, edgeLen, edgeLen);
    // The source is recycled only when the crop produced a new bitmap, so callers must not use the
    // original afterwards.
    if (tmpMap != bitmap) {
      bitmap.recycle();
    }
    Bitmap output = Bitmap.createBitmap(edgeLen, edgeLen, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final Paint paint = new Paint();
    // The shader paints the square crop, and drawing a circle of radius side/2 at the centre
    // leaves the corners transparent.
    BitmapShader shader = new BitmapShader(tmpMap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

    paint.setShader(shader);
    paint.setAntiAlias(true);

    float radius = edgeLen / 2.0f;
    canvas.drawCircle(radius, radius, radius, paint);
    return output;
  }
}
