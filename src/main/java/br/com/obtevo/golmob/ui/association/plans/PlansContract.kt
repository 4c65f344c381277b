/*
 * Links the plans screen's display callbacks to the presenter call that loads plans.
 */
package br.com.obtevo.golmob.ui.association.plans

import br.com.obtevo.golmob.models.golmob.SignupUserPlanData

interface PlansContract {
    interface View {
        fun showPlans(planData: List<SignupUserPlanData>)
        fun showMessage(message: String)
    }

    interface Presenter {
        fun getPlans()
    }
}
