/*
 * Screen states for the plan view: loading, loaded plan, error with message, or permission denied
 * after an HTTP 403.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlan

sealed interface MiPlanUiState {
    data object Loading : MiPlanUiState
    data class Success(val data: MiPlan) : MiPlanUiState
    data class Error(val mensaje: String) : MiPlanUiState
    data object PermisoDenegado : MiPlanUiState
}
