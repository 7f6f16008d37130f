/*
 * Package-private base for background tasks whose result is a Response; its onPostExecute does
 * nothing, so a subclass must override it to use the result.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import android.os.AsyncTask;

abstract class CommonTask extends AsyncTask<Object, Object, Response>{

	@Override
	protected void onPostExecute(Response response) {
		
	}

}
