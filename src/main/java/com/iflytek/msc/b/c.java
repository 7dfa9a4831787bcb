/*
 * Speech-recognition session driven as a state machine. Each a() call dispatches on status: init
 * connects and moves to start, start opens the recorder and moves to recording, recording feeds
 * one queued buffer through l with end-point checks, stoprecord drains what is left, and
 * waitresult polls for results. Audio handed to a(byte[],int) is copied into queue r. Each buffer
 * that is processed moves to s. Results reach the listener through n() for grammar sessions and
 * through a(boolean) otherwise, and d() is called once the final result is delivered. b() closes
 * the session, storing traffic counters in static fields and telling the listener how it ended.
 */
package com.iflytek.msc.b;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.msc.apn.h;
import com.iflytek.msc.apn.i;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.g;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class c extends com.iflytek.msc.c.c implements com.iflytek.a.b.a {
	
	/**
	 * Static, so they hold the upflow and downflow values of the most recent session that ended,
	 * across all instances.
	 */
	public static int n = 0;
	public static int o = 0;
	
	protected volatile g listener = null;
	protected long recordStart = 0;
	protected boolean smsScene = true;
	protected b l = new b();
	protected com.iflytek.a.b recorder = null;
	protected String scene = null;
	protected String grammarId = null;

	
	public  c(Context context) {
		super(context);

		// r holds audio not yet fed to l. s collects every buffer already taken from r. The other
		// constructor shares a caller-supplied queue as r.
		r = new ConcurrentLinkedQueue<byte[]>();
		s = new ConcurrentLinkedQueue<byte[]>();		
	}
	
	public c(ConcurrentLinkedQueue<byte[]> audioQueue,Context context){
		super(context);
		s = new ConcurrentLinkedQueue<byte[]>();
		this.r = audioQueue;
	}


	private void deliverResult(boolean finishAudio) throws SpeechError, UnsupportedEncodingException {
		// q() later passes stateStart with resultTimeout to a(long,long), so each delivery
		// refreshes the start time used there.
		stateStart = SystemClock.elapsedRealtime();
		// Grammar sessions get one complete result through n(), which ends the session. Other
		// sessions may get partial results.
		if(this.isGrammar())
			n();
		else
			a(finishAudio);
	}

	private void checkResult() throws SpeechError, UnsupportedEncodingException
	{
		// Only hasResult (partial) and resultOver (final) deliver. Every other state of l is
		// ignored.
		b.a state = l.h();
		switch (state) {
		case hasResult:
			deliverResult(false);
			break;
		case resultOver:
			deliverResult(true);
			break;
		default:
			break;
		}
	}
	
	private boolean isGrammar(){
		// A session counts as grammar-based when a grammar id was given or when the "grt" setting
		// is true.
		return !TextUtils.isEmpty(grammarId) || f().c("grt");
	}

	
	public synchronized void a(String scene, String initParam, String grammarId, g listener) {
		this.listener = listener;
		// With neither a scene nor a grammar id, the scene becomes "sms". h() later gives that a
		// 30000 ms timeout and sets smsScene true.
		if (TextUtils.isEmpty(scene) && TextUtils.isEmpty(grammarId))
			this.scene = "sms";
		else
			this.scene = scene;		
		this.a(initParam);
		this.grammarId = grammarId;

		h.a("startListening called");
		g();
	}		
	
	
	private void releaseRecorder(){
		if (recorder != null) {
			recorder.a();
			recorder = null;
		}
	}
	@Override
	protected void a() throws Exception{
		// Exactly one handler runs per call, chosen by the current status, and super.a() runs
		// afterward in every case.
		if(status == com.iflytek.msc.c.c.a.init){
			o();
		}else if(status == com.iflytek.msc.c.c.a.start){
			startRecord();
		}else if(status == com.iflytek.msc.c.c.a.recording){
			p();
		}else if(status == com.iflytek.msc.c.c.a.stoprecord){
			stopRecord();
		}else if(status == com.iflytek.msc.c.c.a.waitresult){
			q();
		}
		super.a();
		
	}

	@Override
	public void a(SpeechError error) {
		this.error = error;
		d();
	}

	public void b(byte[] data, int volume) {
		if(null != listener && status != com.iflytek.msc.c.c.a.exiting)
			listener.a(volume);
	}
	
	void stopRecord() throws SpeechError, IOException, InterruptedException{		
		releaseRecorder(); 
		
		// 录音刚结束的时候，处理数据可能还没执行完，所以，这里需要再处理一下历史数据
		if(!b(true)){		
			l.c();
			a(com.iflytek.msc.c.c.a.waitresult);
		}
	}
	
	void o() throws SpeechError, IOException{
		h.a("start connecting");

		// The connection helper runs only when com.iflytek.b.c.a(f()) is false.
		if(!com.iflytek.b.c.a(f()))
			com.iflytek.msc.a.c.a(context);
		b.a(context, com.iflytek.speech.b.d().getInitParam());

		a(com.iflytek.msc.c.c.a.start);
	}
	
	/**
	 * Start recording audio
	 */
	void startRecord() throws SpeechError, IOException, InterruptedException {
		h.a("start  record");
		
		 recorder = new com.iflytek.a.b(SpeechConfig.a(),SpeechConfig.b());
		// The recorder is created even while exiting, but this object is registered as its
		// callback only otherwise.
		if (status != com.iflytek.msc.c.c.a.exiting)
			recorder.a(this);
		// This is the recording start time that p() compares against speechTimeout.
		recordStart = SystemClock.elapsedRealtime();
		l.a(context, scene,f(),grammarId,smsScene);
		if(status != com.iflytek.msc.c.c.a.exiting && listener != null)
			listener.b();
		a(com.iflytek.msc.c.c.a.recording);
	}
	
	//时间计数
	void p() throws SpeechError, IOException, InterruptedException {
		// Processes at most one buffer. With an empty queue it sleeps 20 ms, then checks the
		// timeout.
		if (b(true)) {
				if(l.f())
					checkResult();
		} else {
			Thread.sleep(20);
		}
		// For example, with a non-sms scene and no override, recording stops once 20000 ms have
		// passed since recordStart.
		if (SystemClock.elapsedRealtime() - recordStart > speechTimeout) 
			l();	
	}	
	
	public void l(){
		// Acts only while recording. After k() moves to stoprecord, a second call from the
		// end-point check or the timeout does nothing.
		if(com.iflytek.msc.c.c.a.recording == status){
			k();
			if(null != listener)
				listener.a();
		}
	}
	
	void q() throws SpeechError, InterruptedException, UnsupportedEncodingException {
		releaseRecorder(); 
		checkResult();
		// The 100 ms pause happens only when checkResult did not end the session.
		if(status == com.iflytek.msc.c.c.a.waitresult)
			Thread.sleep(100);
		a(stateStart, resultTimeout);
	}
	
	@Override
	protected void b() {
		h.a("onSessionEnd");
		releaseRecorder();
		// The counters are read from l before super.b() runs.
		n = l.b("upflow");
		o = l.b("downflow");

		// The end reason given to l is "user abort", "error" followed by the error code, or
		// "success".
		if(cancelled)
			l.a("user abort");
		else if(error != null)
			l.a("error"+error.getErrorCode());
		else
			l.a("success");

		super.b();
		
		if (listener != null){
			// On a normal end, listener.a receives the error, which is null after a successful
			// session.
			if(cancelled){
				h.a("RecognizerListener#onCancel");
				listener.c();
			}else{
				h.a("RecognizerListener#onEnd");							
				listener.a(error);
			}
		}
	}

	protected ConcurrentLinkedQueue<byte[]> r = null;
	protected ConcurrentLinkedQueue<byte[]> s = null;
	public ConcurrentLinkedQueue<byte[]> j() {
		// Moves everything left in r into s and returns s, so s then holds every buffer of the
		// session in arrival order.
		while(true) {
			byte[] data = r.poll();
			if (data == null)
				break;
			s.add(data);
		}
		return s;
	}
	//录音数据加入队列
	public void a(byte[] data) {
		// Null or empty buffers are dropped, so r never holds zero-length data.
		if (data==null || data.length==0)
			return;
		r.add(data);
	}
	@Override
	public void a(byte[] data, int size) 
	{
		if (size>0 && status!=com.iflytek.msc.c.c.a.exiting)
		{
			// Copies only the first size bytes into a new array, so the queued buffer does not
			// share storage with data.
			byte[] buffer = new byte[size];
			System.arraycopy(data, 0, buffer, 0, size);
			a(buffer);
		}		
	}	
	public synchronized boolean k() {
		// Returns false unless currently recording, so the stop sequence starts at most once per
		// recording.
		if (status != com.iflytek.msc.c.c.a.recording) {
			h.a("endRecognize fail  status is :"+status);
			return false;
		}
		if (recorder!=null)
			recorder.a();
		
		a(com.iflytek.msc.c.c.a.stoprecord);
		return true;
	}
	public ArrayList<RecognizerResult> m(){
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		try {
			RecognizerResult curResult = new RecognizerResult();
			// Decodes the raw result bytes of l as UTF-8 into a single RecognizerResult. The list
			// is empty when l has no result.
			if(l.g() != null){
				curResult.text = new String(l.g(),"utf-8");
				results.add(curResult);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return results;
	}
	public void n() throws SpeechError, UnsupportedEncodingException {
		if(null != listener && status != com.iflytek.msc.c.c.a.exiting){
			if(!plainResult){
				// The parser is chosen by com.iflytek.b.c.a(f()): i.a when it is false, i.b when
				// it is true.
				ArrayList<RecognizerResult> results  = !com.iflytek.b.c.a(f()) ?i.a(l.g(),"utf-8"):i.b(l.g(),"utf-8");
				listener.a(results, true);	    
			}else{
				ArrayList<RecognizerResult> results = m();
				listener.a(results, true);	    
			}
		}
		d();
	}	

	public void a(boolean finishAudio) throws SpeechError, UnsupportedEncodingException {
		RecognizerResult curResult = new RecognizerResult();
		curResult.text = i.c(l.g(), "utf-8");
		i.a(curResult, l.g(), "utf-8");
		// The result counts as final when the audio is finished, when the static flag i.a is set,
		// or when the parsed result has semantic entries. Only a final result calls d().
		boolean isLast = finishAudio || i.a || curResult.semanteme.size()>0;

		if(null != listener && status != com.iflytek.msc.c.c.a.exiting ){
			if(!plainResult){
				ArrayList<RecognizerResult> results  = new ArrayList<RecognizerResult>();
				results.add(curResult);				
				listener.a(results, isLast);	    
			}else{
				ArrayList<RecognizerResult> results = m();
				listener.a(results, isLast);	    
			}
		}

		if (isLast)
			d();
	}
	// Takes one buffer from the input queue and processes it; false when the queue is empty
	public boolean b(boolean bEndPointCheck) throws SpeechError	{
		// Returns false on an empty queue without touching s, which p() and stopRecord rely on to
		// decide whether to wait or move on.
		if (r.size()==0)
			return false;
		
		byte[] data = r.poll();
		s.add(data);
		a(data, bEndPointCheck);
		return true;
	}
	protected void a(byte[] data, boolean bEndPointCheck) throws SpeechError	{
		long t1 = System.currentTimeMillis();
		l.a(data, data.length);

		if (bEndPointCheck) {
			// Once l reports an end point, recording stops through l(). Until then, the buffer's
			// volume goes to the listener.
			if (l.d()) {
				h.a("VadCheck Time: Vad End Point");
				l();
			} else {
				int volume = l.e();
				b(data, volume);
				h.a("VadCheck Time:" + (System.currentTimeMillis() - t1) + " Volume=" + volume);
			}
		}
	}	
	
	@Override
	protected void h(){
		smsScene = true;

		// Example: a scene of "sms_x" gives 30000 ms, and null gives 20000 ms, before
		// f().a("speech_timeout", speechTimeout) is applied.
		if (TextUtils.isEmpty(scene) || !scene.contains("sms")){
			smsScene = false;
			speechTimeout = 20000;
		} else {
			smsScene = true;	
			speechTimeout = 30000;
		}
		speechTimeout = f().a("speech_timeout", speechTimeout);		
		h.a("mSpeechTimeOut="+speechTimeout);

		super.h();
	}
	
	@Override
	public void c() {
		// The recorder is stopped before the superclass handles the cancel.
		if (recorder != null)
			recorder.a();
		super.c();
	}	
}
