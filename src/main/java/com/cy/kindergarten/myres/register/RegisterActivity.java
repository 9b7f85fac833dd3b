/*
 * Runs a three-step registration screen inside one container view. onCreate inflates the layout
 * through TemplateFactory and opens step 0. goStep creates each step's fragment on its first visit
 * and afterwards only hides and shows it, so a revisited step keeps its state. systemPic opens the
 * system gallery, and onActivityResult turns the chosen image's content URI into a file path
 * through the media store.
 */
package com.cy.kindergarten.myres.register;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.TemplateFactory;

public class RegisterActivity extends FragmentActivity{

	private InfoFragment infoFragment;
	private PwdFramgment pwdFramgment;
	private CompleteFragment completeFragment;


	String gTelphone;
	public FragmentManager fragmentManager;
	public String curFragmentTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = TemplateFactory.compile(this, R.layout.register_template_main);
		setContentView(view);

		goStep(0);
	}

	/**
	 * Flags 0, 1 and 2 select the info, password and complete fragments. For example, goStep(1)
	 * after goStep(0) hides the info fragment and adds the password one. Any other flag hides
	 * every fragment, shows none, and still commits.
	 */
	public void goStep(int flag){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding every created fragment first leaves only the chosen one visible once the
		// transaction commits.
		hideFragments(transaction);  

		switch (flag) {
		case 0:  
			if (infoFragment == null)  
			{  
				infoFragment = new InfoFragment();  
				// The fragment is kept in its field, so later visits to this step show it instead
				// of adding a second copy to the container.
				transaction.add(R.id.register_id_content, infoFragment);  
			}  
			else  
			{  
				// 如果fragment已存在，则直接将它显示出来  
				transaction.show(infoFragment);  
			}
			break;  
		case 1:
			if (pwdFramgment == null)  
			{  
				pwdFramgment = new PwdFramgment();  
				transaction.add(R.id.register_id_content, pwdFramgment);  
			}  
			else  
			{  
				// 如果fragment已存在，则直接将它显示出来  
				transaction.show(pwdFramgment);  
			} 
			break;  
		case 2:
			if (completeFragment == null)  
			{  
				completeFragment = new CompleteFragment();  
				transaction.add(R.id.register_id_content, completeFragment);  
			}  
			else  
			{  
				// 如果fragment已存在，则直接将它显示出来  
				transaction.show(completeFragment);  
			} 
			break;  	
		default:
			break;
		}
		transaction.commit(); 
	}

	private void hideFragments(FragmentTransaction transaction) {  

		if (infoFragment != null)  
		{  
			transaction.hide(infoFragment);  
		}  

		if (pwdFramgment != null)  
		{  
			transaction.hide(pwdFramgment);  
		}  
		if (completeFragment != null)  
		{  
			transaction.hide(completeFragment);  
		}  
	}

	final public static int PICTURE = 1;//相册图片
	final public static int CAMERA = 1;// 照相图片
	public void systemPic() {

		// 调用系统图库选择图片
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// PICTURE is the request code that onActivityResult matches on to recognise the gallery
		// result.
		startActivityForResult(picture, PICTURE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled pick or a result without data is ignored.
		if (requestCode == PICTURE && resultCode == -1 && data != null) {

			Uri selectedImage = data.getData();
			String[] filePathColumns = {MediaStore.Images.Media.DATA};

			// 获取游标
			Cursor cursor = getContentResolver()
					.query(selectedImage, filePathColumns, null, null, null);
			// The file path is read from the DATA column of the first row that the query for the
			// picked URI returns.
			cursor.moveToFirst();
			// 从游标中获取图片地址
			int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
			String imagePath = cursor.getString(columnIndex);

			cursor.close();
		}
	}
	
	
}
