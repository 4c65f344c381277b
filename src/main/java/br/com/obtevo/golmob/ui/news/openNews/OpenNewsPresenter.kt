/*
 * Keeps the news view and context; declares no presenter operations yet.
 */
package br.com.obtevo.golmob.ui.news.openNews

import android.content.Context

class OpenNewsPresenter(val mView: OpenNewsContract.View,
                        val context: Context
) : OpenNewsContract.Presenter{

}
