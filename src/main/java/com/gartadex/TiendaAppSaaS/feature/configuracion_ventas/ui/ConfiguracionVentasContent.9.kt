package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

@Composable
private fun ColumnScope.SeccionPrecioReventa(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    // The callback is remembered per vm, so recompositions reuse one lambda; updateForm copies the
    // form state, changing just this field.
    SwitchFila(
        label = "Precio y reventa [F4]",
        descripcion = "Muestra el botón que abre el análisis de reventa: a cuánto puede revender el cliente cada nivel (bolsa, unidad…) y cuánto gana.",
        checked = c.mostrarBotonCostos,
        enabled = enabled,
        onChange = remember(vm) { { v -> vm.updateForm { it.copy(mostrarBotonCostos = v) } } },
    )
}

@Composable
private fun ColumnScope.SeccionSelloFormato(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    SwitchFila(
        label = "Mostrar sello de estado",
        descripcion = "Sella el detalle con Pagado, Pendiente o Anulada.",
        checked = c.mostrarSelloDetalle,
        enabled = enabled,
        onChange = remember(vm) { { v -> vm.updateForm { it.copy(mostrarSelloDetalle = v) } } },
    )
    AppDivider()

    Rotulo("Formato al compartir")
    // Each option's click callback is remembered under both vm and fmt, so every entry keeps its
    // own lambda and writes only itself into formatoCompartir.
    FormatoCompartirUi.entries.forEach { fmt ->
        OpcionRadio(
            label = fmt.label,
            descripcion = fmt.descripcion,
            seleccionada = c.formatoCompartir == fmt,
            enabled = enabled,
            onClick = remember(vm, fmt) { { vm.updateForm { it.copy(formatoCompartir = fmt) } } },
        )
    }
}

@Composable
private fun ColumnScope.SeccionVentasLocales(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    Rotulo(
        "Ventas que se conservan sin subir",
        "El dispositivo mantiene un colchón de ventas sin enviar y cada venta nueva empuja la más antigua. Con 0 se sube apenas se confirma.",
    )
    // The text lambda is remembered without keys because it captures nothing; the click lambda is
    // keyed on vm so it is recreated only if the view model changes.
    Chips(
        opciones = OPCIONES_MAX_VENTAS_LOCAL,
        seleccion = c.maxVentasLocal,
        enabled = enabled,
        // 0 means sales are uploaded right away
        texto = remember { { if (it == 0) "Inmediato" else "$it" } },
        onClick = remember(vm) { { v -> vm.updateForm { it.copy(maxVentasLocal = v) } } },
    )
    AppDivider()

    SwitchFila(
        label = "Cerrar sesión al cerrar turno",
        descripcion = "Al terminar el cierre, en el POS o en el backoffice, el botón Listo cierra la sesión para que nadie más use la cuenta en el equipo.",
        checked = c.logoutAlCerrarTurno,
        enabled = enabled,
        onChange = remember(vm) { { v -> vm.updateForm { it.copy(logoutAlCerrarTurno = v) } } },
    )
}
