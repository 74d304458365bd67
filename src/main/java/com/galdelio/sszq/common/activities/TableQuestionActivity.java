/*
 * Shows one table question loaded from the local database as a table with fixed headers, lets the
 * user filter its rows by first and second class or by a keyword in the row's first name, and
 * writes the answer state back on leaving. initVariables reads the intent and creates the lists
 * and progress dialog, initViews wires the header bar and filters, and loadData reads the user
 * activity and question on a worker thread, then builds the headers and the TableAdapter on the
 * handler's thread; loadData needs the dialog and views from the other two. tableRows holds every
 * row, while searchTableRows is the one list the adapter shows and each filter refills in place. A
 * photo request goes from the adapter through takePhotoHandler to the camera activity, and
 * onActivityResult posts the returned key on EventBus as a TableTakePhotoEvent for the same cell.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.listener.SimpleTextWatcher;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.TableAdapter;
import com.galdelio.sszq.common.entities.ClassDefines;
import com.galdelio.sszq.common.entities.ColumnDefine;
import com.galdelio.sszq.common.entities.PhotoQuality;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.TableRow;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.TableTakePhotoEvent;
import com.galdelio.sszq.common.localData.QuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.galdelio.sszq.common.widgets.SelectTabRowClassPopWindow;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TableQuestionActivity extends SSZQBaseActivity {
	//参数
	protected UserActivity userActivity;
	/**
	 * Read from the "activity_id" extra; together with questionPrimaryKey it selects the user
	 * activity and question loaded in loadData.
	 */
	protected String activityId;
	protected Question question;
	/**
	 * 0 is what a missing "questionPrimaryKey" extra yields, and initVariables finishes in that
	 * case.
	 */
	private long questionPrimaryKey;
	/**
	 * First-column title, then the "is find it" column unless this is a score question, then the
	 * question's own column defines; its size picks the starting orientation.
	 */
	protected List<ColumnDefine> headers;
	protected String fileDir;
	public boolean isPreview;//是否预览
	/**
	 * Every row of the question, filled once in loadData; the filters read it but never change it.
	 */
	protected List<TableRow> tableRows;
	/**
	 * The same list instance is handed to TableAdapter, so filters clear and refill it rather than
	 * replacing it.
	 */
	protected List<TableRow> searchTableRows;
	public boolean getPhoto;
	protected String photoName;
	/**
	 * Cell that asked for a photo, set from the handler message; onActivityResult reads it back to
	 * address the event, so it is also kept in instance state.
	 */
	protected int row;
	protected int column;
	/**
	 * Size taken from the user activity's photo quality, or 50 when that is missing or 0.
	 */
	protected int photoMaxSize;
	protected String secondClassDisplayName;
	/**
	 * True in preview or when the question status is "submit", "passed" or "unpassed"; save then
	 * skips the database write.
	 */
	public boolean isDisableOperation;//是否禁止操作
	//布局
	TableFixHeaders lvTable;
	TextView tvLeft;
	TextView tvTitle;
	TextView tvRight;
	TextView tvFirstClass;
	TextView tvSecondClass;
	EditText etSearchKey;
	TextView tvClearSearch;
	TableAdapter tableAdapter;
	private List<String> firstClassList;
	private static final int TO_TAKE_PHOTO = 1;
	SelectTabRowClassPopWindow popFirstClass;
	SelectTabRowClassPopWindow popSecondClass;
	protected String firstClassDisplayName;
	/**
	 * Chosen first class; null or empty means no class filter, and the second-class popup will not
	 * open then.
	 */
	protected String searchFirst;
	protected String searchSecond;
	public static final int ADAPTER_TAKE_PHOTO = 100;
	/**
	 * True only when the running app's package equals one fixed package name; it hides the filter
	 * header and drops the "is find it" column.
	 */
	public boolean isScoreQuestion;//是否是打分题

	/**
	 * Given to TableAdapter; an ADAPTER_TAKE_PHOTO message carries the row in arg1 and the column
	 * in arg2.
	 */
	protected Handler takePhotoHandler =new Handler(msg ->{
		if(msg.what==ADAPTER_TAKE_PHOTO){
			row=msg.arg1;
			column=msg.arg2;
			toTakePhoto();
		}
		return false;
	});

	protected void onResume() {
		super.onResume();

		// Starts the application timer only outside preview and while serverTime is still 0.
		if(!isPreview&&SSZQBaseApplication.serverTime==0l){
			SSZQBaseApplication.startTimer(null);
		}

	}



	/**
	 * Opens CustomCameraActivity for exactly one photo into fileDir, capped at photoMaxSize.
	 */
	protected void toTakePhoto() {
		Intent i=new Intent(this, CustomCameraActivity.class);
		i.putExtra("file_dir",fileDir);
		i.putExtra("activity_id", activityId);
		i.putExtra("question_id", question.getQuestion_id());
		i.putExtra("question_type", "price_table");
		i.putExtra("question_title", question.getTitle());
		i.putExtra("photo_size",photoMaxSize);
		i.putExtra("is_create_price_row",false);
		i.putExtra("most_take_photo_number",1);
		startActivityForResult(i,TO_TAKE_PHOTO);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==TO_TAKE_PHOTO&&resultCode==RESULT_OK){
			//从相机获取照片
			List<String> fileKeyList=data.getStringArrayListExtra("file_key_list");
			// Only a result with exactly one key is turned into an event, tagged with the row and
			// column stored before the camera opened.
			if(fileKeyList!=null&&fileKeyList.size()==1){
				TableTakePhotoEvent event=new TableTakePhotoEvent("getPhoto",row,column);
				event.setKey(fileKeyList.get(0));
				EventBus.getDefault().post(event);
			}

		}
	}



	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The adapter is the object unregistered from EventBus here.
		if(tableAdapter!=null){
			EventBus.getDefault().unregister(tableAdapter);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Nothing is stored until loadData has built the adapter; the question is saved whole,
		// with its row answers.
		if(tableAdapter!=null){
			savedInstanceState.putParcelable("question",question);
			savedInstanceState.putBoolean("isPreview",isPreview);//是否预览
			savedInstanceState.putString("photoName",photoName);
			savedInstanceState.putBoolean("getPhoto", getPhoto);
			savedInstanceState.putInt("row",row);
			savedInstanceState.putInt("column", column);
		}

	}



	public void initVariables() {
		safePd=new SafeProgressDialog(this);
		safePd.setCancelable(false);
		activityId=getIntent().getStringExtra("activity_id");
		questionPrimaryKey=getIntent().getLongExtra("questionPrimaryKey",0);
		if(TextUtils.isEmpty(activityId)||questionPrimaryKey==0){
			finish();
		}
		isPreview=getIntent().getBooleanExtra("isPreview",isPreview);
		tableRows=new ArrayList<>();
		searchTableRows=new ArrayList<>();
		headers=new ArrayList<>();
		isScoreQuestion="com.galdelio.mengniu_dealer".equals(SSZQBaseApplication.currentPackage);
	}


	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_table_question);
		if(savedInstanceState!=null){
			if(savedInstanceState.containsKey("question")){
				question=savedInstanceState.getParcelable("question");
				if(savedInstanceState.containsKey("getPhoto")){
					getPhoto=savedInstanceState.getBoolean("getPhoto");
				}
				if(savedInstanceState.containsKey("photoName")){
					photoName=savedInstanceState.getString("photoName");
				}
				if(savedInstanceState.containsKey("row")){
					row=savedInstanceState.getInt("row");
				}
				if(savedInstanceState.containsKey("column")){
					column=savedInstanceState.getInt("column");
				}
				if(tableAdapter!=null){
					tableAdapter.setTableRows(question.getTable_content().getRows());
				}
			}
			if(savedInstanceState.containsKey("isPreview")){
				isPreview=savedInstanceState.getBoolean("isPreview");
			}
		}
		findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(android.R.color.white);
		tvLeft= (TextView) findViewById(R.id.tvDefaultHeaderLeft);
		tvTitle= (TextView) findViewById(R.id.tvDefaultHeaderTitle);
		tvRight= (TextView) findViewById(R.id.tvDefaultHeaderRight);
		tvLeft.setBackgroundResource(R.drawable.button_back_light);
		tvLeft.setOnClickListener(new MyOnClickListener() {
			@Override
			public void OnceOnClick(View v) {
				save();
			}
		});
		tvRight.setVisibility(View.VISIBLE);
		// Toggles between landscape and sensor portrait, with the icon showing the mode now
		// requested.
		tvRight.setOnClickListener(new MyOnClickListener() {
			@Override
			public void OnceOnClick(View v) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					tvRight.setBackgroundResource(R.drawable.ic_landscape);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					tvRight.setBackgroundResource(R.drawable.ic_portrait);
				}
			}
		});
		tvTitle.setTextColor(ContextCompat.getColor(this,android.R.color.black));
		lvTable= (TableFixHeaders) findViewById(R.id.table);
		tvFirstClass= (TextView) findViewById(R.id.tvFirstClass);
		tvSecondClass= (TextView) findViewById(R.id.tvSecondClass);
		etSearchKey= (EditText) findViewById(R.id.etSearchKey);
		etSearchKey.addTextChangedListener(new SimpleTextWatcher(){
			public void afterTextChanged(Editable s) {
				String word= etSearchKey.getText().toString();
				// Empty text is ignored, so the setText("") calls in searchForClass and
				// clearSearch fire this watcher without undoing the class filter or the restored
				// list.
				if(TextUtils.isEmpty(word)) return;
				searchForWord(word);
			}
		});
		tvClearSearch= (TextView) findViewById(R.id.tvClearSearch);
		tvClearSearch.setOnClickListener(v->clearSearch());
		// Score questions hide the whole filter header.
		if(isScoreQuestion){
			tvTitle.setText("打分题");
			findViewById(R.id.llHeader).setVisibility(View.GONE);
		}else {
			tvTitle.setText(R.string.table);
		}
	}

	public void loadData() {
		// Runs on the looper of the thread that called loadData, after the worker thread has
		// loaded both records.
		Handler handler=new Handler(msg -> {
			if(userActivity==null||question==null){
				finish();
				return false;
			}
			//初始化用参数
			isDisableOperation=isPreview|| question.getStatus().equals("submit")||question.getStatus().equals("passed")||question.getStatus().equals("unpassed");
			getPhoto=false;
			PhotoQuality photoQuality=userActivity.getPhoto_quality();
			// For example, a quality size of 0 gives 50 and a size of 80 gives 80.
			photoMaxSize=photoQuality!=null&&photoQuality.getSize()!=0?photoQuality.getSize():50;
			fileDir=userActivity.getFileDir();

			// Both lists start with all rows, so the table first shows everything.
			tableRows.addAll(question.getTable_content().getRows());
			searchTableRows.addAll(tableRows);

			ColumnDefine titleClm=new ColumnDefine();
			titleClm.setColumn_title(question.getTable_content().getFirst_title());
			headers.add(titleClm);
			//如果是打分题，不需要是否找到
			if(!isScoreQuestion){
				ColumnDefine isFindClm=new ColumnDefine();
				isFindClm.setColumn_title(getString(R.string.is_find_it));
				headers.add(isFindClm);
			}
			headers.addAll(question.getTable_content().getColumn_defines());

			// Three or fewer columns open in portrait, more in landscape.
			if(headers.size()<=3){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				tvRight.setBackgroundResource(R.drawable.ic_portrait);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				tvRight.setBackgroundResource(R.drawable.ic_landscape);
			}

			tableAdapter=new TableAdapter(this,userActivity.getActivity_id(),question.getQuestion_id(),fileDir,headers,searchTableRows,isDisableOperation,takePhotoHandler);
			lvTable.setAdapter(tableAdapter);

			// Class display names at index 0 and 1 label the two selectors when no class is
			// chosen.
			if(question.getTable_content().getClass_defines().size()>0){
				List<String> classDisplayNames=question.getTable_content().getClass_display_names();
				if(classDisplayNames.size()>0) {
					firstClassDisplayName=classDisplayNames.get(0);
					tvFirstClass.setText(firstClassDisplayName);
				}
				if(classDisplayNames.size()>1) {
					secondClassDisplayName=classDisplayNames.get(1);
					tvSecondClass.setText(secondClassDisplayName);
				}

				firstClassList=new ArrayList<>();
				boolean haveSecondClasses=false;
				for(ClassDefines classDefines:question.getTable_content().getClass_defines()){
					firstClassList.add(classDefines.getFirst_class());
					// The second selector is shown only if at least one first class has second
					// classes.
					if(classDefines.getSecond_classes().size()>0) haveSecondClasses=true;
				}
				if(haveSecondClasses){
					tvSecondClass.setVisibility(View.VISIBLE);
				}else{
					tvSecondClass.setVisibility(View.GONE);
				}

				initPopWindows();

				// The popup drops 10 dp below the label, converted to pixels by the screen
				// density.
				tvFirstClass.setOnClickListener(v->popFirstClass.showAsDropDown(tvFirstClass,0,(int) (10*ScreenUtil.getScreenDensity(mContext))));
				tvSecondClass.setOnClickListener(v->{
					if(TextUtils.isEmpty(searchFirst)) return;
					popSecondClass.showAsDropDown(tvSecondClass,0,(int) (10*ScreenUtil.getScreenDensity(mContext)));
				});

			}else{
				tvFirstClass.setVisibility(View.GONE);
				tvSecondClass.setVisibility(View.GONE);
			}

			safePd.dismiss();
			return false;
		});
		safePd.show();
		// Database reads run off the handler's thread; the handler is signalled only when the
		// question was found.
		new Thread(()->{
			userActivity=UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
			question=QuestionDBHelper.getInstance().getQuestion(questionPrimaryKey,activityId,true);
			if(question==null){
				finish();
				return;
			}
			handler.sendEmptyMessage(0);
		}).start();
	}

	/**
	 * Drops both filters and the keyword, restores the labels and shows all rows again.
	 */
	private void clearSearch(){
		searchFirst=null;
		searchSecond=null;
		tvFirstClass.setText(firstClassDisplayName);
		tvSecondClass.setText(secondClassDisplayName);
		etSearchKey.setText("");
		searchTableRows.clear();
		searchTableRows.addAll(tableRows);
		if(tableAdapter != null){
			tableAdapter.notifyDataSetChanged();
		}
	}

	private void initPopWindows(){
		// Choosing the "all" entry clears every filter; otherwise the matching class's second
		// classes fill the second popup and any second-class choice is reset.
		popFirstClass=new SelectTabRowClassPopWindow(this, new Handler(msg -> {
			searchFirst = (String) msg.obj;
			if(searchFirst.equals(getString(R.string.all))){
				clearSearch();
				return false;
			}
			for(ClassDefines classDefines:question.getTable_content().getClass_defines()){
				if(classDefines.getFirst_class().equals(searchFirst)){
					popSecondClass.setData(classDefines.getSecond_classes(),null);
					break;
				}
			}
			searchSecond = null;
			if(!TextUtils.isEmpty(secondClassDisplayName)) tvSecondClass.setText(secondClassDisplayName);
			tvFirstClass.setText(searchFirst);
			searchForClass();
			return false;
		}));

		popFirstClass.setData(firstClassList, null);

		// The "all" entry here clears only the second-class filter and keeps the first.
		popSecondClass=new SelectTabRowClassPopWindow(this, new Handler(msg -> {
			String search = (String) msg.obj;
			if(search.equals(getString(R.string.all))){
				searchSecond = null;
				tvSecondClass.setText(secondClassDisplayName);
			}else {
				searchSecond = (String) msg.obj;
				tvSecondClass.setText(searchSecond);
			}
			searchForClass();
			return false;
		}));
	}

	/**
	 * Keeps rows whose first class equals searchFirst and, when a second class is chosen, whose
	 * second class equals it; for example "A" alone keeps every "A" row, "A" with "x" keeps only
	 * those with second class "x". The keyword box is emptied first because the two filters are
	 * never combined.
	 */
	private void searchForClass(){
		etSearchKey.setText("");
		List<TableRow> searchList=new ArrayList<>();
		for(TableRow tableRow:tableRows){
			if(tableRow.getFirst_class().equals(searchFirst)){
				if(!TextUtils.isEmpty(searchSecond)){
					if(searchSecond.equals(tableRow.getSecond_class())){
						searchList.add(tableRow);
					}
				}else{
					searchList.add(tableRow);
				}
			}
		}
		searchTableRows.clear();
		searchTableRows.addAll(searchList);
		tableAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears any class filter first, then keeps rows whose first name contains the word;
	 * String.contains is case-sensitive.
	 */
	private void searchForWord(String word){
		if(!TextUtils.isEmpty(searchFirst)){
			searchFirst=null;
			searchSecond=null;
			if(!TextUtils.isEmpty(firstClassDisplayName)) tvFirstClass.setText(firstClassDisplayName);
			if(!TextUtils.isEmpty(secondClassDisplayName)) tvSecondClass.setText(secondClassDisplayName);
		}
		List<TableRow> searchList=new ArrayList<>();
		for(TableRow tableRow:tableRows){
			if(tableRow.getFirst_name().contains(word)){
				searchList.add(tableRow);
			}
		}
		searchTableRows.clear();
		searchTableRows.addAll(searchList);
		tableAdapter.notifyDataSetChanged();
	}

	/*-----------------------以下是通用程序部分------------------------------------------------*/
	private void backToAnswerPage() {
		// RESULT_OK is only set outside preview.
		if(!isPreview) setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws the table for the new size and scrolls back to the top-left cell.
		if(tableAdapter!=null) tableAdapter.notifyDataSetChanged();
		lvTable.scrollTo(0,0);
		if(popFirstClass!=null) popFirstClass.onConfigurationChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves instead of closing at once.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			save();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*-----------------------以下是需要派生类重写部分------------------------------------------------*/
	protected void save() {
		int p=0;
		boolean isAnswer=true;
		for(TableRow tableRow:question.getTable_content().getRows()){
			if(tableRow.is_exist()&&!tableRow.isAnswer()){
				isAnswer=false;
			}else{
				p++;
			}
		}
		question.setSeen(true);
		question.setAnswer(isAnswer);
		question.getTable_content().setAnswerNumber(p);
		if(!isDisableOperation){
			safePd.show();
			Handler handler=new Handler(msg -> {
				safePd.dismiss();
				backToAnswerPage();
				return false;
			});
			// The update runs off the handler's thread; the handler then closes the dialog and
			// returns to the answer page.
			new Thread(()->{
				QuestionDBHelper.getInstance().updateTableQuestion(activityId,question);
				handler.sendEmptyMessage(0);
			}).start();
		}else{
			backToAnswerPage();
		}
	}
}
