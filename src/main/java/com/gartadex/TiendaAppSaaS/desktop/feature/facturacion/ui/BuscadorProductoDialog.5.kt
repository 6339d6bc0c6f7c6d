package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// ── Helpers de acceso ─────────────────────────────────────────────────────────

private fun leerProductoSel(ref: MutableState<ProductoUiModel?>) = ref.value
private fun escribirProductoSel(ref: MutableState<ProductoUiModel?>, v: ProductoUiModel?) {
    ref.value = v
}

private fun leerComboSel(ref: MutableState<ComboUiModel?>) = ref.value
private fun escribirComboSel(ref: MutableState<ComboUiModel?>, v: ComboUiModel?) {
    ref.value = v
}

private fun leerPres(ref: MutableState<PresentacionUiModel?>) = ref.value
private fun escribirPres(ref: MutableState<PresentacionUiModel?>, v: PresentacionUiModel?) {
    ref.value = v
}

private fun leerCant(ref: MutableState<Double>) = ref.value
private fun escribirCant(ref: MutableState<Double>, v: Double) {
    ref.value = v
}

private fun leerSurtidoArmando(ref: MutableState<ComboUiModel?>) = ref.value
private fun escribirSurtidoArmando(ref: MutableState<ComboUiModel?>, v: ComboUiModel?) {
    ref.value = v
}

// ── Posición en la lista (accounting para headers) ────────────────────────────
private fun posicionEnLista(combos: List<ComboUiModel>, seleccionIdx: Int): Int {
    // Maps an index into the flat combos-then-products selection list to a row position in the
    // list built by buildLazyList. With no combos there are no headers, so the index is used
    // unchanged.
    if (combos.isEmpty()) return seleccionIdx
    // A combo sits after the "Combos" header. A product also sits after every combo and both
    // headers. With 3 combos, index 4 (the second product) gives 2 + 3 + 1 = 6.
    return if (seleccionIdx < combos.size) 1 + seleccionIdx
    else 2 + combos.size + (seleccionIdx - combos.size)
}

private fun seleccionar(
    seleccionables: List<Any>,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
    idx: Int,
) {
    // Needed because lastIndex is -1 on an empty list, and coerceIn(0, -1) would throw.
    if (seleccionables.isEmpty()) return
    // Out-of-range indices are clamped to the first or last entry. Entries of any other type
    // change nothing. Selecting one kind clears the other, so at most one is selected.
    when (val e = seleccionables[idx.coerceIn(0, seleccionables.lastIndex)]) {
        is ComboUiModel    -> { escribirComboSel(comboSel, e); escribirProductoSel(prodSel, null) }
        is ProductoUiModel -> { escribirProductoSel(prodSel, e); escribirComboSel(comboSel, null) }
    }
}

private fun handleAgregarProducto(
    prodSel: MutableState<ProductoUiModel?>,
    presSel: MutableState<PresentacionUiModel?>,
    cantSel: MutableState<Double>,
    onAgregar: (ProductoUiModel, Int, Double) -> Unit,
    onDismiss: () -> Unit,
) {
    // Any unmet condition returns silently and leaves the dialog open. Nothing is added below the
    // presentation's cantidadMinima.
    val p = leerProductoSel(prodSel) ?: return
    val pr = leerPres(presSel) ?: return
    if (!p.esSeleccionable()) return
    if (leerCant(cantSel) < pr.cantidadMinima) return
    onAgregar(p, pr.id, leerCant(cantSel))
    onDismiss()
}

private fun handleAgregarCombo(
    comboSel: MutableState<ComboUiModel?>,
    surtidoArmando: MutableState<ComboUiModel?>,
    onAgregarCombo: (ComboUiModel, Double) -> Unit,
    onDismiss: () -> Unit,
    agregarProducto: () -> Unit,
) {
    val combo = leerComboSel(comboSel)
    // A surtido combo is not added directly. It is stored in surtidoArmando so it can be assembled
    // first.
    if (combo != null && combo.esSurtido) {
        escribirSurtidoArmando(surtidoArmando, combo)
    } else if (combo != null) {
        if (!combo.esSeleccionable()) return
        // A non-surtido combo is always added with quantity 1.
        onAgregarCombo(combo, 1.0)
        onDismiss()
    } else {
        // With no combo selected, Enter or Agregar falls back to the product path.
        agregarProducto()
    }
}

private fun comboKeyProvider(i: Int, combo: ComboUiModel): Any =
    "combo_${combo.id}"

private fun productoKeyProvider(i: Int, prod: ProductoUiModel): Any =
    "prod_${prod.id}"

private fun LazyListScope.buildLazyList(
    combos: List<ComboUiModel>,
    productos: List<ProductoUiModel>,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
) {
    if (combos.isNotEmpty()) {
        item(key = "h_combos") { SeccionHeader("Combos") }
        itemsIndexed(
            combos,
            key = ::comboKeyProvider,
        ) { _, combo ->
            FilaCombo(combo = combo, comboSel = comboSel, prodSel = prodSel)
        }
    }
    if (productos.isNotEmpty()) {
        if (combos.isNotEmpty()) {
            // The products header appears only when the combos header does, which posicionEnLista
            // relies on.
            item(key = "h_productos") { SeccionHeader("Productos") }
        }
        itemsIndexed(
            productos,
            key = ::productoKeyProvider,
        ) { _, prod ->
            FilaProducto(prod = prod, comboSel = comboSel, prodSel = prodSel)
        }
    }
}

@Composable
private fun LazyItemScope.FilaCombo(
    combo: ComboUiModel,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
) {
    ProductoComboRow(
        item        = combo,
        isSelected  = leerComboSel(comboSel)?.id == combo.id,
        onSelect    = {
            escribirComboSel(comboSel, combo)
            escribirProductoSel(prodSel, null)
        },
        modifier    = Modifier.animateItem(),
    )
}

@Composable
private fun LazyItemScope.FilaProducto(
    prod: ProductoUiModel,
    comboSel: MutableState<ComboUiModel?>,
    prodSel: MutableState<ProductoUiModel?>,
) {
    ProductoComboRow(
        item        = prod,
        isSelected  = leerProductoSel(prodSel)?.id == prod.id,
        onSelect    = {
            escribirProductoSel(prodSel, prod)
            escribirComboSel(comboSel, null)
        },
        modifier    = Modifier.animateItem(),
    )
}

private fun openSurtidoArmando(
    combo: ComboUiModel,
    surtidoArmando: MutableState<ComboUiModel?>,
) {
    escribirSurtidoArmando(surtidoArmando, combo)
}

private fun seleccionarPresentacion(
    presSel: MutableState<PresentacionUiModel?>,
    pres: PresentacionUiModel,
) {
    escribirPres(presSel, pres)
}

private fun seleccionarCantidad(
    cantSel: MutableState<Double>,
    value: Double,
) {
    escribirCant(cantSel, value)
}

@Composable
private fun BotonCerrar(
    onDismiss: () -> Unit,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = onDismiss,
        icon = { AppIcon(icon = AppIcons.close, contentDescription = "Cerrar",
            modifier = Modifier.size(20.dp), tint = cs.onSurfaceVariant) },
    )
}
