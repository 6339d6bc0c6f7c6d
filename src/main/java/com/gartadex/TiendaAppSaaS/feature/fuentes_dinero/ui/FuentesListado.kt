package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Piezas que FuentesScreen y el historial llaman y que ningún archivo trae: escritas desde sus llamadas.

/** Panel lateral de la fuente: los permisos de la fila y del usuario, y el panel del modo abierto. */
@Composable
internal fun screenContent(
    viewModel: FuentesViewModel,
    fila: FuenteFilaPermisos,
    crearCajaFisica: @Composable ((Long, () -> Unit, () -> Unit, Modifier) -> Unit)?,
    modifier: Modifier,
) {
    val permisos = PermisosDetalleFuente(
        verDetalle = viewModel.puedeVerDetalle,
        fila = fila,
        verMovimiento = viewModel.puedeVerMovimiento,
        crearMovimiento = viewModel.puedeAbrirMovimiento,
        cerrarDia = viewModel.puedeCerrarDia,
    )
    AppElevatedCard(modifier = modifier) {
        FuentePanel(viewModel, permisos, crearCajaFisica ?: { _, _, _, _ -> }, Modifier.fillMaxSize())
    }
}

/** El listado: la tabla de [filtradono] y, al pie, el conteo. */
@Composable
internal fun FuentesCardListado(
    filtradono: @Composable () -> Unit,
    totalFuentes: Int,
    fuentesFiltradasSize: Int,
    busqueda: String,
    modifier: Modifier = Modifier,
    fillHeight: Boolean = false,
) {
    Box(modifier, contentAlignment = Alignment.BottomStart) {
        filtradono()
        val texto = if (busqueda.isBlank()) "$totalFuentes fuentes" else "$fuentesFiltradasSize de $totalFuentes fuentes"
        AppText(
            texto,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(Dimens.spaceMedium),
        )
    }
}

/** Filas del historial y, mientras llega la página siguiente, el aviso de carga. */
internal fun LazyListScope.listContent(h: HistorialMovimientosState, puedeAnular: Boolean, callbacks: HistorialCallbacks) {
    items(h.movimientos, key = { it.id }) { m -> MovimientoItemRow(m, puedeAnular, callbacks.onAnular) }
    if (h.isLoadingMore) item(key = "cargando") { AppText("Cargando…", color = AppTheme.colorScheme.onSurfaceVariant) }
}

/** La fecha elegida en el calendario va al extremo del rango que se estaba eligiendo. */
internal fun fechaSeleccionada(campo: String, callbacks: HistorialCallbacks, fecha: LocalDate) =
    if (campo == "desde") callbacks.onDesde(fecha) else callbacks.onHasta(fecha)

/** Abre el calendario para el extremo [campo] ("desde" o "hasta") del rango. */
internal fun setEligiendo(eligiendo: MutableState<String?>, campo: String) {
    eligiendo.value = campo
}

@Composable
internal fun rangoChipLabel(r: RangoFecha) = AppText(r.label)

/** El chip del rango propio muestra las fechas elegidas. */
@Composable
internal fun todosChipLabel(h: HistorialMovimientosState) = AppText(rangoEtiqueta(h.desde, h.hasta))
