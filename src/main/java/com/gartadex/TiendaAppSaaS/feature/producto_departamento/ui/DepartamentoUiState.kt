/*
 * Holds the departamento screen's full state as one immutable value: the list with its loading,
 * refresh and error fields, a submit flag with an idempotency key, the selected item, the record
 * being edited, and the assigned and available property lists. Each change is made by copying this
 * value with new fields. The defaults describe the first frame: isLoading is true, so the list
 * shows as loading before any data arrives, while every other flag starts false and every list
 * empty.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

/**
 * Loading and error fields are kept apart for the list, the edit form and the properties, so each
 * area can show its own progress or failure without affecting the others.
 */
data class DepartamentoUiState(
    val items                   : List<DepartamentoSimpleResponse> = emptyList(),
    val isLoading               : Boolean                         = true,
    val errorCarga              : String?                         = null,
    val isRefreshing            : Boolean                         = false,
    val isSubmitting            : Boolean                         = false,
    val idempotencyKey          : String?                         = null,
    val selected                : DepartamentoSimpleResponse?     = null,
    val departamentoEnEdicion   : DepartamentoEdicionResponse?    = null,
    val isLoadingEdicion        : Boolean                         = false,
    val errorEdicion            : String?                         = null,
    val propiedadesAsignadas    : List<PropiedadAsignadaResponse> = emptyList(),
    val propiedadesDisponibles  : List<PropiedadProductoResponse> = emptyList(),
    val isLoadingPropiedades    : Boolean                         = false,
    val errorPropiedades        : String?                         = null,
    val isSubmittingPropiedades : Boolean                         = false
)
