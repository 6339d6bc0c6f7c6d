package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import kotlinx.datetime.LocalDate

/**
 * Text-only wrapper over AppFilterChip. enabled defaults to true, so callers pass it only to
 * disable a chip.
 */
@Composable
private fun Chip(
    selected: Boolean,
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    AppFilterChip(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        label = { Text(label) },
    )
}

/**
 * Generic single-choice section, where each option pairs a value with its label. The same layout
 * serves any filter type T.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> SeccionChips(
    titulo: String,
    opciones: List<Pair<T, String>>,
    actual: T,
    onCambio: (T) -> Unit,
) {
    Seccion(titulo = titulo) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(spaceXS),
            verticalArrangement = Arrangement.spacedBy(spaceXS),
        ) {
            // Selection is by equality with actual, so every option whose value equals actual is
            // highlighted. Clicking reports the value, and the caller decides the new actual.
            opciones.forEach { (valor, label) ->
                Chip(
                    selected = actual == valor,
                    label = label,
                    onClick = { onCambio(valor) },
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SeccionFecha(
    draft: VentaFiltroDraft,
    hoy: LocalDate,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    // Chip con rango predefinido activo (si la fecha coincide con uno).
    val rangoActivo = RangoFecha.entries.firstOrNull { r ->
        val (desde, hasta) = r.fechas(hoy)
        // The first range whose dates equal both draft fields wins, so if two ranges give the same
        // dates on a given hoy, only the earlier entry shows as selected.
        desde == draft.desde && hasta == draft.hasta
    }
    // "Personalizado" se activa si hay alguna fecha pero no coincide con un rango predefinido.
    val personalizado = remember {
        // remember has no key, so this is computed only on first composition; after that only the
        // chip clicks change it. A draft whose dates match no predefined range therefore opens in
        // Personalizado mode.
        mutableStateOf<Boolean>(rangoActivo == null && draft.desde != null)
    }
    // String? = "desde" | "hasta" | null — qué campo está abierto en el DatePicker.
    val eligiendo = remember { mutableStateOf<String?>(null) }

    Seccion(titulo = "Fecha de venta") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(spaceXS),
            verticalArrangement = Arrangement.spacedBy(spaceXS),
        ) {
            // Chip "Todos" — limpia el rango.
            Chip(
                selected = draft.desde == null && !personalizado.value,
                label = "Todos",
                onClick = {
                    personalizado.value = false
                    onUpdateDraft(draft.copy(desde = null, hasta = null))
                },
            )
            // Rangos predefinidos.
            RangoFecha.entries.forEach { r ->
                Chip(
                    selected = rangoActivo == r,
                    label = r.label,
                    onClick = {
                        personalizado.value = false
                        val (f1, f2) = r.fechas(hoy)
                        onUpdateDraft(draft.copy(desde = f1, hasta = f2))
                    },
                )
            }
            // Chip "Personalizado".
            Chip(
                selected = personalizado.value,
                label = "Personalizado",
                onClick = {
                    personalizado.value = true
                    // Limpia fechas para que el usuario las elija explícitamente.
                    onUpdateDraft(draft.copy(desde = null, hasta = null))
                },
            )
        }

        if (personalizado.value) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(spaceXS),
            ) {
                // Both buttons take weight 1f, so they split the row width left over after the
                // dash equally.
                OutlinedButton(
                    onClick = { eligiendo.value = "desde" },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        draft.desde ?: "Desde",
                        color = if (draft.desde != null)
                            MaterialTheme.colors.onSurface
                        else
                            MaterialTheme.colors.onSurface.copy(alpha = 0f),
                    )
                }
                Text("—", style = MaterialTheme.typography.caption)
                OutlinedButton(
                    onClick = { eligiendo.value = "hasta" },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        draft.hasta ?: "Hasta",
                        color = if (draft.hasta != null)
                            MaterialTheme.colors.onSurface
                        else
                            MaterialTheme.colors.onSurface.copy(alpha = 0f),
                    )
                }
            }
        }
    }

    // Selector de fecha según qué campo de "Personalizado" tocó el usuario.
    eligiendo.value?.let { campo ->
        val fechaActual = when (campo) {
            "desde" -> draft.desde
            else -> draft.hasta
        }
        // Una fecha mal formada no debe tumbar la pantalla: si no se puede
        // leer, el selector arranca en hoy.
        val fechaInicial = fechaActual
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: hoy
        // maxDate = hoy keeps future dates out of either field. The picked date is stored through
        // toString, the ISO form that LocalDate.parse reads back, e.g. LocalDate(2026, 7, 15)
        // becomes "2026-07-15". eligiendo is cleared before the draft update so the dialog closes
        // whichever field was edited.
        AppDatePickerDialog(
            initialDate = fechaInicial,
            maxDate = hoy,
            onDismiss = fun () { eligiendo.value = null },
            onDateSelected = { fecha ->
                eligiendo.value = null
                val fechaStr = fecha.toString()
                when (campo) {
                    "desde" -> onUpdateDraft(draft.copy(desde = fechaStr))
                    else    -> onUpdateDraft(draft.copy(hasta = fechaStr))
                }
            },
        )
    }
}

/**
 * A fixed hoy makes the predefined range chips compute the same dates on every preview render.
 */
@Preview(widthDp = 800, heightDp = 760, name = "Filtros de ventas")
@Composable
private fun VentaFiltroDialogPreview() {
    TiendaAppSaaSTheme {
        VentaFiltroDialog(
            draft = VentaFiltroDraft(desde = "2026-06-15", hasta = "2026-07-15", usuario = "Todos"),
            usuarios = listOf("Todos", "usuario1@correo.example", "usuario2@correo.example"),
            productos = listOf(
                ProductoFiltroOpcion(id = 1L, nombre = "Coca-Cola 600ml", codigo = "7501055363353"),
                ProductoFiltroOpcion(id = 2L, nombre = "Agua Ciel 1L"),
            ),
            onUpdateDraft = { },
            hoy = LocalDate(2026, 7, 15),
            onAplicar = { },
            onLimpiar = { },
            onCancelar = { },
        )
    }
}

/**
 * Draft with only productoId set, so the date and user sections show their defaults.
 */
@Preview(widthDp = 800, heightDp = 760, name = "Filtros de ventas con producto elegido")
@Composable
private fun VentaFiltroDialogProductoPreview() {
    TiendaAppSaaSTheme {
        VentaFiltroDialog(
            draft = VentaFiltroDraft(productoId = 2L),
            usuarios = listOf("Todos"),
            productos = listOf(
                ProductoFiltroOpcion(id = 1L, nombre = "Coca-Cola 600ml", codigo = "7501055363353"),
                ProductoFiltroOpcion(id = 2L, nombre = "Agua Ciel 1L"),
                ProductoFiltroOpcion(id = 3L, nombre = "Papel Higiénico Ultra"),
            ),
            onUpdateDraft = { },
            hoy = LocalDate(2026, 7, 15),
            onAplicar = { },
            onLimpiar = { },
            onCancelar = { },
        )
    }
}

private fun seccionProductoFiltroLambda3(marcada: MutableState<Int>): Int {
    return marcada.value
}

private fun seccionProductoFiltroLambda4(marcada: MutableState<Int>, i: Int) {
    marcada.value = i
}

private fun seccionFechaLambda2(personalizado: MutableState<Boolean>): Boolean {
    return personalizado.value
}

private fun seccionFechaLambda3(personalizado: MutableState<Boolean>, z: Boolean) {
    personalizado.value = z
}

private fun seccionFechaLambda5(eligiendo: MutableState<String?>): String? {
    return eligiendo.value
}

private fun seccionFechaLambda6(eligiendo: MutableState<String?>, s: String?) {
    eligiendo.value = s
}

private fun ventaFiltroDialogLambda00(it: String) {
}

private fun ventaFiltroDialogLambda10(it: ProductoFiltroOpcion) {
}
