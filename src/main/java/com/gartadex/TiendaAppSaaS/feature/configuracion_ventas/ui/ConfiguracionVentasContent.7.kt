package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

// One radio option per sales type; picking one stores it in the form.
@Composable
private fun ColumnScope.TiposVentaRadios(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    // Options appear in enum declaration order, so reordering TipoVenta entries reorders the
    // radios. The click lambda is remembered per vm and ordinal, so it stays the same instance
    // across recompositions and only changes if the view model does.
    TipoVenta.entries.forEach { o ->
        OpcionRadio(
            label = o.label,
            descripcion = o.descripcion,
            seleccionada = c.tipoVenta == o,
            enabled = enabled,
            onClick = remember(vm, o.ordinal) { { vm.updateForm { it.copy(tipoVenta = o) } } },
        )
    }
}

/**
 * Two independent radio groups. Each click copies the current form and changes only its own field,
 * so choosing one group never resets the other.
 */
@Composable
private fun ColumnScope.ProductoDuplicadoSection(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    Rotulo("Producto duplicado")
    ComportamientoItemDuplicado.entries.forEach { o ->
        OpcionRadio(
            label = o.label,
            descripcion = o.descripcion,
            seleccionada = c.comportamientoDuplicado == o,
            enabled = enabled,
            onClick = remember(vm, o.ordinal) { { vm.updateForm { it.copy(comportamientoDuplicado = o) } } },
        )
    }
    AppDivider()
    Rotulo(
        "Orden de las presentaciones",
        "Cómo se ordena la lista al abrir un producto con varias presentaciones.",
    )
    OrdenPresentacionPos.entries.forEach { o ->
        OpcionRadio(
            label = o.label,
            descripcion = o.descripcion,
            seleccionada = c.ordenPresentaciones == o,
            enabled = enabled,
            onClick = remember(vm, o.ordinal) { { vm.updateForm { it.copy(ordenPresentaciones = o) } } },
        )
    }
}

@Composable
private fun ColumnScope.ConmutadoresVenta(
    c: ConfiguracionVentasFormState,
    enabled: Boolean,
    vm: ConfiguracionVentasViewModel,
) {
    // These lambdas build from the form passed to updateForm rather than capturing c, so keying
    // remember on vm alone cannot leave them with stale values.
    SwitchFila("Auto-rellenar efectivo", "Coloca el total en el campo de efectivo recibido al abrir el cobro.", c.autorellenarEfectivo, enabled, remember(vm) { { v: Boolean -> vm.updateForm { it.copy(autorellenarEfectivo = v) } } })
    SwitchFila("Consumidor Final automático", "Preselecciona Consumidor Final como cliente al abrir el cobro.", c.autoSeleccionarCF, enabled, remember(vm) { { v: Boolean -> vm.updateForm { it.copy(autoSeleccionarCF = v) } } })
    SwitchFila("Guardar en local como acción principal", "El botón principal pasa a ser \"Guardar en local\" en vez de \"Procesar pago\".", c.guardarLocalPrincipal, enabled, remember(vm) { { v: Boolean -> vm.updateForm { it.copy(guardarLocalPrincipal = v) } } })
}
