/*
 * Binds a list of Notes to RecyclerView rows that alternate between white and gray layouts. Each
 * row shows the note's text, plus the author's name and edit time. A row whose note is flagged as
 * updated flashes yellow once; a disabled note shows a progress bar and hides the edit button. For
 * an enabled note, the edit button's tag is set to the note when the current user wrote it and
 * cleared otherwise. Clicks read that tag to open EditTextActivity for the host activity's result,
 * and long presses confirm and then clear the note through EditProductActivity.updateNotes.
 */
package com.brisavel.sharelist.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brisavel.sharelist.R;
import com.brisavel.sharelist.activity.EditProductActivity;
import com.brisavel.sharelist.activity.EditTextActivity;
import com.brisavel.sharelist.helper.Timestamp;
import com.brisavel.sharelist.model.Notes;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static String TAG = NotesAdapter.class.getSimpleName();
	/**
	 * WHITE and GRAY are view type ids; they only need to differ from each other.
	 */
	private int WHITE = 4;
	private int GRAY = 5;
	private Activity mActivity;
	/**
	 * Kept as the caller's list itself, not a copy, so getItemCount and binding always read its
	 * current contents.
	 */
	private ArrayList<Notes> notesArrayList;
	/**
	 * Compared with each note's user id to decide whether the edit button appears.
	 */
	private String userId;

	public NotesAdapter(Activity mActivity, ArrayList<Notes> notesArrayList, String userId) {
		this.mActivity = mActivity;
		this.notesArrayList = notesArrayList;
		this.userId = userId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;

		// view type selects the gray or white row layout
		if (viewType == GRAY) {
			// attachToRoot is false because the RecyclerView attaches the row itself.
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.notes_item_gray, parent, false);
		} else {
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.notes_item_white, parent, false);
		}

		return new ViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position) {
		// The parity of the position picks the type: position 0 gives WHITE, and position 3 gives
		// GRAY.
		return position % 2 == 0 ? WHITE : GRAY;
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		
		// get item
		final Notes notes = notesArrayList.get(position);
		
		((ViewHolder) holder).notes.setText(notes.getText());
		// Example: a user name of "Chef" puts "Chef, " before the timestamp; a null or empty name
		// leaves just the time.
		String userName = "";
		if (notes.getUserName() != null && !notes.getUserName().equals("")) {
			userName = notes.getUserName() + ", ";
		}
		((ViewHolder) holder).userName.setText(userName + Timestamp.getTimeStamp(notes.getEditedAt()));

		// hide userName if notes text and user name are empty
		if (notes.getText().equals("") && (notes.getUserName() == null || notes.getUserName().equals(""))) {
			((ViewHolder) holder).notes.setHint(mActivity.getString(R.string.hint_product_notes));
			((ViewHolder) holder).userName.setVisibility(View.GONE);
		}
		else {
			((ViewHolder) holder).notes.setHint("");
			((ViewHolder) holder).userName.setVisibility(View.VISIBLE);
		}

		// The flag is cleared before animating, so a later rebind of this row doesn't flash again.
		if (notes.getUpdated()) {
			notes.setUpdated(false);

			// animate background color flashing from yellow back to the row color
			int colorFrom = Color.YELLOW;
			// The end color follows the same parity as the row layout, so the flash settles on
			// white for even rows and on bg_bubble_self for odd ones.
			int colorTo = (getItemViewType(position) == WHITE) ?
					Color.WHITE : ContextCompat.getColor(mActivity, R.color.bg_bubble_self);

			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			// The fade from yellow lasts 500 ms.
			colorAnimation.setDuration(500);
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					((ViewHolder) holder).itemView.setBackgroundColor((int) animator.getAnimatedValue());
				}

			});
			colorAnimation.start();
		}
		
		// In the disabled branch the tag is left as it was, and a recycled row may still carry an
		// earlier note.
		if (notes.getEnabled()) {
			// check if notes were entered by current user (by using user ID)
			// if true, then allow edit
			if (notes.getUserId().equals(userId)) {
				((ViewHolder) holder).btnEdit.setTag(notes);
				((ViewHolder) holder).btnEdit.setVisibility(View.VISIBLE);
			}
			// else hide edit button, and drop the notes a recycled row was tagged with
			else {
				((ViewHolder) holder).btnEdit.setTag(null);
				((ViewHolder) holder).btnEdit.setVisibility(View.GONE);
			}

			((ViewHolder) holder).progressBar.setVisibility(View.GONE);
			((ViewHolder) holder).itemView.setEnabled(true);
		}
		else {
			((ViewHolder) holder).btnEdit.setVisibility(View.GONE);
			((ViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
			((ViewHolder) holder).itemView.setEnabled(false);
		}
	}
	
	@Override
	public int getItemCount() {
		return notesArrayList.size();
	}
	
	/**
	 * The listeners read btnEdit's tag when the event happens, so they act on whatever note the
	 * latest bind stored.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView notes;
		TextView userName;
		ImageButton btnEdit;
		ContentLoadingProgressBar progressBar;
		
		public ViewHolder(View view) {
			super(view);
			notes = (TextView) itemView.findViewById(R.id.notes);
			userName = (TextView) itemView.findViewById(R.id.username);
			btnEdit =  (ImageButton) itemView.findViewById(R.id.btn_edit);
			progressBar =  (ContentLoadingProgressBar) itemView.findViewById(R.id.progressBar);
			
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For a row whose tag is null, editNotes ignores the click, so nothing opens.
					Notes notes = (Notes) btnEdit.getTag();

					editNotes(notes);
				}
			});
			
			btnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Notes notes = (Notes) btnEdit.getTag();

					editNotes(notes);
				}
			});
			
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final Notes notes = (Notes) btnEdit.getTag();
					// Only a tagged note that has text can be deleted; returning false otherwise
					// leaves the long press unhandled.
					if (notes != null && !notes.getText().equals("")) {
						new AlertDialog.Builder(mActivity)
								.setMessage(mActivity.getString(R.string.delete_notes))
								.setTitle("")
								.setCancelable(false)
								.setPositiveButton(mActivity.getString(android.R.string.yes),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										deleteNotes();
									}
								})
								.setNegativeButton(mActivity.getString(android.R.string.no), null)
								.show();
						// consumed, so lifting the finger doesn't also open the editor
						return true;
					}
					return false;
				}
			});

			// Same rule as the row's long press, but with a different message and title.
			btnEdit.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					final Notes notes = (Notes) btnEdit.getTag();
					// confirm delete notes
					if (notes != null && !notes.getText().equals("")) {
						new AlertDialog.Builder(mActivity)
								.setMessage(mActivity.getString(R.string.are_you_sure_delete_notes))
								.setTitle(R.string.notes)
								.setCancelable(false)
								.setPositiveButton(mActivity.getString(android.R.string.yes),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										deleteNotes();
									}
								})
								.setNegativeButton(mActivity.getString(android.R.string.no), null)
								.show();
						return true;
					}
					return false;
				}
			});
		}
	}
	
	private void editNotes(Notes notes) {
		// A null note means the row has no editable note, so nothing is launched.
		if (notes != null) {
			Intent editNotesIntent = new Intent(mActivity, EditTextActivity.class);

			// add extras to intent
			editNotesIntent.putExtra("title", mActivity.getString(R.string.title_activity_edit_notes));
			editNotesIntent.putExtra("default", notes.getText());
			editNotesIntent.putExtra("errorMessage", mActivity.getString(R.string.err_msg_product_notes));
			editNotesIntent.putExtra("hint", mActivity.getString(R.string.hint_product_notes));
			editNotesIntent.putExtra("allowBlank", true);
			editNotesIntent.putExtra("multiLine", true);

			// The hosting activity receives the edited text through onActivityResult.
			mActivity.startActivityForResult(editNotesIntent, EditProductActivity.EDIT_NOTES_REQUEST);
		}
	}
	
	/**
	 * Deleting is done by saving empty text. The host activity is cast, so it must be an
	 * EditProductActivity.
	 */
	private void deleteNotes() {
		((EditProductActivity) mActivity).updateNotes("");
	}
}
