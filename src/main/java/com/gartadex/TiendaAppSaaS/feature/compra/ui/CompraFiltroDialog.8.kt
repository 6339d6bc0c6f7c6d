package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import kotlinx.datetime.LocalDate

@Composable
private fun ColumnScope.seccionFechaContent(
 onUpdateDraft: (CompraFiltroDraft) -> Unit,
 draft: CompraFiltroDraft,
 rangoActivo: RangoFecha?,
 hoy: LocalDate,
 personalizado: MutableState<Boolean>,
 eligiendo: MutableState<String?>
) {
 FlowRow(
  horizontalArrangement = Arrangement.spacedBy(6.dp),
  verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)
 ) {
  seccionFechaFlowContent(onUpdateDraft, draft, rangoActivo, hoy, personalizado, this)
 }
 // Explicit Desde/Hasta bounds are editable only in custom mode.
 if (personalizado.value) {
  Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
   AppToolbarButton(
    onClick = remember { { eligiendo.value = "desde" } },
    label = "Desde",
    contentDescription = "Desde " + (draft.desde?.let { fechaSoloDia(it) } ?: "Sin límite"),
    showLabel = true
   )
   AppToolbarButton(
    onClick = remember { { eligiendo.value = "hasta" } },
    label = "Hasta",
    contentDescription = "Hasta " + (draft.hasta?.let { fechaSoloDia(it) } ?: "Sin límite"),
    showLabel = true
   )
  }
 }
}

// Writes the picked date into the field being edited and closes the picker.
private fun seccionFechaOnFechaElegida(
 onUpdateDraft: (CompraFiltroDraft) -> Unit,
 campo: String?,
 draft: CompraFiltroDraft,
 eligiendo: MutableState<String?>,
 fecha: LocalDate
) {
 // Clearing eligiendo closes the picker even if onUpdateDraft does nothing.
 eligiendo.value = null
 // Any campo other than "desde", null included, writes hasta. Dates are stored as LocalDate ISO
 // text (yyyy-MM-dd).
 onUpdateDraft(
  if (campo == "desde") draft.copy(desde = fecha.toString())
  else draft.copy(hasta = fecha.toString())
 )
}

@Composable
private fun proveedorSelectorCerrarIcon(cs: ColorScheme) {
 AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
}

private fun proveedorSelectorOnQueryChange(query: MutableState<String>, it: String) {
 query.value = it
}

@Composable
private fun proveedorSelectorSearchIcon(cs: ColorScheme) {
 // Null description marks the icon as decorative for accessibility.
 AppIcon(AppIcons.Search, null, tint = cs.onSurfaceVariant)
}

private fun proveedorSelectorKey(i: Int, p: ProveedorSelectorResponse): Any {
 return p.id;
}

private fun LazyListScope.proveedorSelectorItems(
 filtrados: List<ProveedorSelectorResponse>,
 seleccionadoId: Long?,
 onSelect: (ProveedorSelectorResponse) -> Unit,
 foco: MutableState<Boolean>
) {
 // Items are keyed by id, so ids in filtrados must be unique, since Compose rejects duplicate
 // keys; the index is ignored. Clearing foco before onSelect drops the search focus as a choice is
 // made.
 itemsIndexed(filtrados, key = { i, p -> proveedorSelectorKey(i, p) }) { _, p ->
  AppToolbarButton(
   onClick = {
    foco.value = false
    onSelect(p)
   },
   label = p.nombre,
   isActive = p.id == seleccionadoId
  )
 }
}
