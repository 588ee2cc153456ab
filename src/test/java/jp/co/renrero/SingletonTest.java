/*
 * Checks that Singleton.getInstance returns the same object on each call, so a value set through
 * one reference shows through every later call.
 */
package jp.co.renrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.renrero.JavaUtility.Singleton;

@RunWith(RobolectricTestRunner.class)
public class SingletonTest
{
	@Test
	@SuppressWarnings("unchecked")
	public void getInstanceSharesOneVariable()
	{
		// The cast is unchecked because getInstance returns a raw Singleton.
		Singleton<String> first = (Singleton<String>)Singleton.getInstance();
		assertNotNull(first);
		assertSame(first, Singleton.getInstance());
		first.variable = "shared";
		assertEquals("shared", Singleton.getInstance().variable);
	}
}
