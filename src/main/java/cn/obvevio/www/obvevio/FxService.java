/*
 * Shows a small draggable overlay window through WindowManager and cycles entries of mTools.zhishu
 * in it. onCreate inflates the layout, adds it at the saved mTools.fuceng_x and fuceng_y, and
 * starts run2. run2 advances index and redraws every 4 s, or retries every second while the list
 * is empty. Dragging moves the window and saves its position back to mTools, so the next instance
 * opens in the same place. A tap broadcasts the current index, and onDestroy removes the view and
 * stops the cycle.
 */
package cn.obvevio.www.obvevio;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obvevio.www.R;
import cn.obvevio.www.service.mTools;

import java.text.DecimalFormat;

public class FxService extends Service{
	 private static final String TAG = "FxService";  
	    WindowManager mWindowManager;  
	    WindowManager.LayoutParams wmParams;  
	    View fuceng;  
	    TextView s_tv,sname_tv,szf_tv;
	    /**
	     * mTouchX and mTouchY are the finger offset inside the view at touch-down. x and y are raw
	     * screen coordinates less the status bar. mTouchX2 and mTouchY2 hold the raw down point,
	     * and on ACTION_UP are reused for the lift point.
	     */
	    float mTouchX,mTouchY,x,y,mTouchX2,mTouchY2;   

	    Handler handler=new Handler();
	    /**
	     * Grows by one on every tick, even while the list is empty. setZhiShu reads index % 3, so
	     * it cycles entries 0, 1 and 2.
	     */
	    int index;
	    DecimalFormat df = new DecimalFormat("0.00");
	    Runnable run2=new Runnable() {
		
		@Override
		public void run() {
			// The increment comes before display, so the first entry shown is index 1 % 3 = 1.
			index++;
			if(mTools.zhishu.size()>0){
				setZhiShu();
				handler.postDelayed(run2, 4000);
			}else{
				handler.postDelayed(run2, 1000);
			}
		}
	};
	@Override  
    public void onCreate() {  
        super.onCreate();  
        fuceng = LayoutInflater.from(getApplication()).inflate(R.layout.fuceng, null);
        s_tv=(TextView) fuceng.findViewById(R.id.szs_tv);
        sname_tv=(TextView) fuceng.findViewById(R.id.szs_name_tv);
        szf_tv=(TextView) fuceng.findViewById(R.id.szs_zf_tv);
        createFloatView();  
        handler.postDelayed(run2, 0);
    }  
	@Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
  
       private void createFloatView() {  
        wmParams = new WindowManager.LayoutParams();  
        mWindowManager = (WindowManager)getApplication().getSystemService(Application.WINDOW_SERVICE);  
        Log.i(TAG, "mWindowManager--->" + mWindowManager);  

        // TYPE_SYSTEM_ALERT places the view above other apps. FLAG_NOT_FOCUSABLE leaves key input
        // to the windows beneath. LEFT | TOP gravity makes x and y offsets from the top-left
        // corner.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;   
        wmParams.format = PixelFormat.RGBA_8888;   
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x=mTools.fuceng_x;
        wmParams.y=mTools.fuceng_y;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT; 

        mWindowManager.addView(fuceng, wmParams);

        fuceng.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Rect frame = new Rect();   
				view.getWindowVisibleDisplayFrame(frame);   
				// The top of the visible frame is subtracted from raw y, so finger coordinates
				// share the origin of wmParams.y.
				int statusBarHeight = frame.top;	
				System.out.println("状态栏高度:"+statusBarHeight);   
				x = event.getRawX();  
		        y = event.getRawY()-statusBarHeight;  
		        switch(event.getAction()){  
		            case MotionEvent.ACTION_DOWN:  
		                mTouchX = event.getX();  
		                mTouchY = event.getY(); 
		                mTouchX2 = x;
		                mTouchY2 = y;
		                break;
		            case MotionEvent.ACTION_UP:  
		                // The view moves with the finger, so the lift point is taken in the view as
		                // it stood when the finger went down.
		                mTouchX2 = mTouchX + x - mTouchX2;  
		                mTouchY2 = mTouchY + y - mTouchY2;
		                updateViewPosition();  
		                // 位移不足一像素时视为点击
		                if(mTouchX2-mTouchX<1 &&mTouchX2-mTouchX>-1&&mTouchY2-mTouchY>-1&&mTouchY2-mTouchY<1){
		                	Intent broadcast=new Intent("djbfrom_zhishu");
		                	broadcast.putExtra("index", index);
		        			sendBroadcast(broadcast, null); 
		                	
		                }
		     
		                break;  
		            case MotionEvent.ACTION_MOVE:  
		                updateViewPosition();  
		                break;  
		        }  
				return false;
			}
		});     
       }  
       private void updateViewPosition(){   
    	   	   // Subtracting the in-view offset keeps the same point of the view under the finger.
    	   	   // Storing the result in mTools lets createFloatView restore it next time.
    	   	   wmParams.x=(int)( x-mTouchX);  
    	   	   wmParams.y=(int)( y-mTouchY);  
    	   	   mTools.fuceng_y=wmParams.y;
    	   	   mTools.fuceng_x=wmParams.x;
    	   	   mWindowManager.updateViewLayout(fuceng, wmParams);  //刷新显示 
    	   	      
       }  
       public void setZhiShu(){
       	// Both prices are parsed with Double.valueOf, so a non-numeric string throws
       	// NumberFormatException. The label is the first character of the name plus a full-width
       	// colon.
       	Double zxj=Double.valueOf(mTools.zhishu.get(index%3).getZuixinjia());
       	Double zsj=Double.valueOf(mTools.zhishu.get(index%3).getZuoshoujia());
       	sname_tv.setText(mTools.zhishu.get(index%3).getName().substring(0, 1)+"：");
       	// Unboxes and compares numerically, so a price of 0 shows "0.00".
       	if(zxj==0){
       		s_tv.setText("0.00");
       	}else{
       		s_tv.setText(df.format(Double.valueOf(mTools.zhishu.get(index%3).getZuixinjia())));
       	}
       	
       	// Red when above zuoshoujia, green when below. When the two are equal the previous colours
       	// stay. For example, 3010 against 3000 gives a difference of 10 and red text, and shouyilv
       	// receives 10 and 3000.
       	if((zxj-zsj)>0){
       		s_tv.setTextColor(mTools.mContext.getResources().getColor(R.color.cp_red));
       		szf_tv.setTextColor(mTools.mContext.getResources().getColor(R.color.cp_red));
       		
       	}else if((zxj-zsj)<0){
       		s_tv.setTextColor(mTools.mContext.getResources().getColor(R.color.green));
       		szf_tv.setTextColor(mTools.mContext.getResources().getColor(R.color.green));
       	}
       	
       	szf_tv.setText(mTools.shouyilv(zxj-zsj,zsj));
        	
       }
       @Override
   	public void onDestroy() {
   		super.onDestroy();
   		// Removing the view is guarded on the inflated layout, then the repeating callback is
   		// cancelled so run2 stops reposting itself.
   		if(fuceng!=null){
	   		 mWindowManager.removeView(fuceng);  
   		}
   		handler.removeCallbacks(run2);
   	}   

}
