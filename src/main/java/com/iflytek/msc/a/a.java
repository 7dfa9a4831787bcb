/*
 * The constructor looks up the carrier once through g(context).c(). a() then reads the first row
 * of the telephony preferred-APN provider into an ApnInfo and picks a b value by prefix matching
 * on the APN name, and for one carrier also on the user field. A missing row, a carrier outside
 * the three handled cases, or any exception while reading all leave the default wifi.
 */
package com.iflytek.msc.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Maps the device's preferred APN and the carrier to one of the b access types.
 */
public class a {
	
	private static final Uri PREFER_APN = Uri.parse("content://telephony/carriers/preferapn");
	private Context context;
	private g.a carrier;
	public a(Context context) throws Exception
	{
		this.context = context;
		// The carrier is fixed at construction, and a() chooses its carrier branch from it.
		carrier = new g(context).c();
	}

	// Reads the preferred APN entry of the device
	private ApnInfo readPreferApn() throws Exception 
	{
		ApnInfo apn = null;
		// A null or empty cursor leaves apn null, and a() then returns wifi.
		Cursor cursor = context.getContentResolver().query(PREFER_APN, null, null, null, null);
		if (cursor!=null && cursor.getCount()>0) 
		{
			cursor.moveToFirst();
			// getColumnIndex yields -1 for an absent column, so each copy is guarded. A missing
			// column keeps the ApnInfo default: null, or -1 for the id.
			int idIndex = cursor.getColumnIndex("_id");
			int nameIndex = cursor.getColumnIndex("name");
			int apnIndex = cursor.getColumnIndex("apn");
			int proxyIndex = cursor.getColumnIndex("proxy");
			int portIndex = cursor.getColumnIndex("port");
			int userIndex = cursor.getColumnIndex("user");
			int passwordIndex = cursor.getColumnIndex("password");
			apn = new ApnInfo();
			if (idIndex!=-1)
				apn.a(cursor.getShort(idIndex));
			if (nameIndex!=-1)
				apn.a(cursor.getString(nameIndex));
			if (apnIndex!=-1)
				apn.b(cursor.getString(apnIndex));
			if (proxyIndex!=-1)
				apn.c(cursor.getString(proxyIndex));
			if (portIndex!=-1)
				apn.d(cursor.getString(portIndex));
			if (userIndex!=-1)
				apn.e(cursor.getString(userIndex));
			if (passwordIndex!=-1)
				apn.f(cursor.getString(passwordIndex));
			
			cursor.close();
		}

		return apn;
	}	
	
	public b a() throws Exception
	{
		// Default result: returned unchanged when no APN row exists, when the carrier matches no
		// case, or when an exception is caught.
		b apn = b.wifi;
		
		try {
			ApnInfo info = readPreferApn();
			
			if (info!=null)
			{
				// A null APN name makes startsWith throw, which the catch turns into wifi.
				String apnName = info.a();
				String user = info.b();
				
				switch(carrier)						
				{
				case China_Mobile:				
					// For example, "cmwap" maps to cmwap, while "cmnet" or any other name maps to
					// cmnet.
					apn = apnName.startsWith("cmwap")?b.cmwap:b.cmnet;
					break;
					
				case China_Unicom:				
					// A "cmwap" prefix under this carrier is still classed as uniwap, alongside
					// "uniwap" and "3gwap".
					if (apnName.startsWith("uniwap") ||
						apnName.startsWith("3gwap") ||
						apnName.startsWith("cmwap"))
						apn = b.uniwap;
					else
						apn = b.uninet;
					break;
					
				case China_Telecom:					
					// Here the user field is also checked, so a name of "ctnet" with user
					// "ctwap_x" still gives ctwap.
					if (apnName.startsWith("ctwap") ||
						(user!=null && user.startsWith("ctwap")))
						apn = b.ctwap;	
					else
						apn = b.ctnet;
					break;	
				}
		
			}			

		}
		catch (Exception e)
		{
			System.out.print("");

		}		
		
		return apn;
	}

	/**
	 * Holds one APN row. The getter a() returns the apn column and b() returns the user. The
	 * setters map a(int) to id, a(String) to name, b to apn, c to proxy, d to port, e to user and
	 * f to password.
	 */
	public class ApnInfo
	{
		private int d;
		private String b;
		private String c;
		private String e;
		private String f;
		private String g;
		private String h;
		@SuppressWarnings("unused")
		private String i;
		
		public ApnInfo()
		{
			this(null, null, -1, null, null, null, null, null);
		}
		
		public ApnInfo(String name, String apn, int id, String proxy,
				String port, String user, String password, String reserved)
		{
			this.b = name;	this.c = apn;	this.d = id;
			this.e = proxy;	this.f = port;
			this.g = user;	this.h = password;
			this.i = reserved;			
		}
		
		public String a()
		{
			return this.c;
		}
		
		public void a(int num)
		{
			this.d = num;
		}
		
		public void a(String name)
		{
			this.b = name;
		}
		
		public String b()
		{
			return this.g;
		}
		
		public void b(String apn)
		{
			this.c = apn;
		}
		
		public void c(String proxy)
		{
			this.e = proxy;
		}
		
		public void d(String port)
		{
			this.f = port;
		}
		
		public void e(String user)
		{
			this.g = user;
		}
		
		public void f(String password)
		{
			this.h = password;
		}
	}

	public enum b {wifi,cmwap,ctwap,uniwap,cmnet,uninet,ctnet};
	
}
