/*
 * Shows the company's FEL activation from the view model's state. A launched effect asks the model
 * to load, uiState is collected, and each state maps to a loading, empty, error or detail view.
 * The detail is a scrolling column of InfoFila rows. It turns the domain enums into Spanish labels
 * and skips optional fields that are null.
 */
package com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.AmbienteFel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.EstadoFel
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView

/** Estado de la activación de facturación electrónica (FEL) de la empresa, como lo da [vm]. */
@Composable
fun MiActivacionFelContent(vm: FelActivacionViewModel, modifier: Modifier = Modifier) {
    // Keyed on vm, so the request runs when this composable first enters composition and again
    // only if a different view model instance is passed, not on each recomposition.
    LaunchedEffect(vm) { vm.cargarSiEsNecesario() }
    val state by vm.uiState.collectAsState()
    when (val s = state) {
        FelActivacionUiState.Loading -> LoadingStateView(modifier = modifier)
        // Not being activated gets an empty state rather than an error view, so no retry action is
        // offered.
        FelActivacionUiState.NoActivado -> EmptyStateView(
            icon = AppIcons.description,
            title = "Facturación electrónica no activada",
            description = "Tu empresa aún no tiene activada la facturación electrónica (FEL).",
            modifier = modifier,
        )
        is FelActivacionUiState.Error -> ErrorStateView(description = s.mensaje, onRefresh = vm::cargar, modifier = modifier)
        is FelActivacionUiState.Success -> {
            val d = s.data
            Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The when has no else branch. Adding a constant to EstadoFel, or to AmbienteFel
                // below, stops compilation until that constant gets a label.
                InfoFila(AppIcons.checkCircle, "Estado", when (d.estado) {
                    EstadoFel.ACTIVO -> "Activa"
                    EstadoFel.EN_CERTIFICACION -> "En certificación"
                    EstadoFel.INACTIVO -> "Inactiva"
                    EstadoFel.DESCONOCIDO -> "Desconocido"
                })
                InfoFila(AppIcons.settings, "Ambiente", when (d.ambiente) {
                    AmbienteFel.PRODUCCION -> "Producción"
                    AmbienteFel.PRUEBAS -> "Pruebas"
                    AmbienteFel.DESCONOCIDO -> "Desconocido"
                })
                // Optional fields are omitted as whole rows when null, rather than shown with a
                // blank value.
                d.fechaUltimaPrueba?.let { InfoFila(AppIcons.calendarToday, "Última prueba", it) }
                InfoFila(AppIcons.badge, "NIT emisor", d.fiscal.nit)
                InfoFila(AppIcons.business, "Nombre fiscal", d.fiscal.nombre)
                InfoFila(AppIcons.storefront, "Nombre comercial", d.fiscal.nombreComercial)
                InfoFila(AppIcons.accountBalance, "Afiliación IVA", d.fiscal.afiliacionIva)
                d.fiscal.regimenFiscal?.let { InfoFila(AppIcons.description, "Régimen", it) }
                // Joins only the non-blank parts: "Calle 5" with a blank municipio gives "Calle
                // 5", and "Calle 5" with "Centro" gives "Calle 5, Centro". If both are blank, the
                // row still appears with an empty value.
                InfoFila(AppIcons.place, "Dirección", listOf(d.fiscal.direccion, d.fiscal.municipio).filter { it.isNotBlank() }.joinToString(", "))
                InfoFila(AppIcons.verified, "Certificador", "${d.integracion.certificadorNombre} (${d.integracion.certificadorNit})")
                // Each usage row hides independently: a null consumo hides both rows, and inside
                // it each null field hides only its own row.
                d.consumo?.let { c ->
                    c.consumoMesActual?.let { InfoFila(AppIcons.receipt, "Documentos este mes", it.toString()) }
                    c.tarifaNombre?.let { InfoFila(AppIcons.payments, "Tarifa", it) }
                }
            }
        }
    }
}
