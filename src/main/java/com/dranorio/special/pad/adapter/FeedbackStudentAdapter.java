/*
 * Binds Student items to rows showing the student's photo, name and a finished or unfinished
 * status icon. Each row view keeps a Holder in its default tag and the bound Student under a
 * separate id tag. The click handler reads the Student from that id tag and passes it to the
 * registered OnItemClickListener.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Student;

public class FeedbackStudentAdapter extends AbsCommenAdapter<Student>{
	/**
	 * The class placeholder covers loading, failure and empty URIs, and decoded images are cached
	 * in memory and on disk.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.class_default).showImageOnFail(R.drawable.class_default)
			.showImageForEmptyUri(R.drawable.class_default).bitmapConfig(Bitmap.Config.RGB_565).build();
	private OnItemClickListener onItemClickListener;

	public FeedbackStudentAdapter(Context context) {
		super(context);
	}

	@Override
	public View bindView(CommenData data, View convertView, ViewGroup parent) {
		// Inflation and view lookups happen only for a new view; recycled views reuse the Holder
		// stored in their tag.
		Holder holder=null;
		if (convertView==null)
		{
			holder=new Holder();
			convertView=mInflater.inflate(R.layout.adapter_feedback_student_layout, null);
			holder.studentImg=(ImageView)convertView.findViewById(R.id.student_img);
			holder.studentName=(TextView)convertView.findViewById(R.id.student_name);
			holder.accomplishState=(ImageView)convertView.findViewById(R.id.student_accomplish_status);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder)convertView.getTag();
		}

		final Student student = (Student) data;
		// Storing the student under its own id keeps the default tag free for the Holder and lets
		// the click handler read whichever student is bound now.
		convertView.setTag(R.id.id_student_data, student);
		holder.studentName.setText(student.name);
		accomplishState(holder, student.finish);
		ImageLoader.getInstance().displayImage(student.imgUrl, holder.studentImg, imageOptions);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Student stud = (Student)v.getTag(R.id.id_student_data);
				// With no listener registered, a tap is ignored.
				if(onItemClickListener != null) {
					onItemClickListener.onItemClickListener(stud);
				}
			}
		});
		return convertView;
	}

	/**
	 * Sets the icon as the view's background, not its image. It runs on every bind, so a recycled
	 * row never keeps another student's state.
	 */
	private void accomplishState(Holder holder,boolean isFinished)
	{
		if (isFinished)
		{
			holder.accomplishState.setBackground(mCtx.getResources().getDrawable(R.drawable.icon_feedback_finished));
		}
		else
		{
			holder.accomplishState.setBackground(mCtx.getResources().getDrawable(R.drawable.icon_feedback_unfinished));
		}
	}

	class Holder
	{
		ImageView studentImg;
		TextView studentName;
		ImageView accomplishState;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener{
		void onItemClickListener(Student student);
	}
}
