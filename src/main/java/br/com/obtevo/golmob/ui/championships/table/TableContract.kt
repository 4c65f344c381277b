/*
 * Links the table presenter, which fetches by id, with a view that shows a table or an error.
 */
package br.com.obtevo.golmob.ui.championships.table

import br.com.obtevo.golmob.network.TableRes

interface TableContract {

    interface Presenter {
        fun getTable(id: String)
    }

    interface View {

        fun showTable(table: TableRes)

        fun showErrorMessage(message: String)

    }

}
