/*
 * Round-trips one parent bean that holds two child beans through a Bundle written into a Parcel
 * and read back. It then checks that the parent's name, the child array and a child's own null
 * child array all survive the trip.
 */
package com.cydetec.classification.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewHousecLabelBeanTest {

	@Test
	public void fathersComeBackThroughAParcelWithTheirSons() {
		NewHousecLabelBean father = new NewHousecLabelBean();
		father.setId("1");
		father.setClassName("门店");
		NewHousecLabelBean[] sons = new NewHousecLabelBean[2];
		for (int i = 0; i < sons.length; i++) {
			sons[i] = new NewHousecLabelBean();
			// The children get the ids "10" and "11" and names ending in 0 and 1, so readSons[1]
			// must come back with the name ending in 1.
			sons[i].setId("1" + i);
			sons[i].setClassName("子类" + i);
		}
		father.setSonBeans(sons);
		ArrayList<NewHousecLabelBean> beans = new ArrayList<>();
		beans.add(father);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("fatherBeans", beans);

		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		// The read must start from the beginning of the written data; without rewinding,
		// readBundle would start at the end of it.
		parcel.setDataPosition(0);
		// The beans' class loader is handed over so the bundle can rebuild the parcelable beans
		// stored in it.
		Bundle back = parcel.readBundle(NewHousecLabelBean.class.getClassLoader());
		parcel.recycle();

		ArrayList<NewHousecLabelBean> read = back.getParcelableArrayList("fatherBeans");
		NewHousecLabelBean[] readSons = read.get(0).getSonBeans();
		assertEquals("门店", read.get(0).getClassName());
		assertEquals(2, readSons.length);
		assertEquals("子类1", readSons[1].getClassName());
		// The children were never given sons, so their array must come back null rather than
		// empty.
		assertNull(readSons[1].getSonBeans());
	}
}
