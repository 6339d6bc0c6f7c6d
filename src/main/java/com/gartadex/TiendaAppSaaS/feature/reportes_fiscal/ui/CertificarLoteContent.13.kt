package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Re-runs LoteCard with the same arguments when its scope is recomposed.
@Composable
private fun LoteCardRecompose(
    numero: Int,
    ventas: List<VentaCertificada>,
    total: Decimal,
    abierto: Boolean,
    estado: EstadoLote,
    certificando: Boolean,
    onToggle: () -> Unit,
    onExcluir: (Long) -> Unit,
    onVer: (VentaCertificada) -> Unit,
    onCertificar: () -> Unit,
    onReintentar: () -> Unit,
) {
    // Every argument is forwarded by name and unchanged; this wrapper adds no state or defaults.
    LoteCard(
        numero = numero,
        ventas = ventas,
        total = total,
        abierto = abierto,
        estado = estado,
        certificando = certificando,
        onToggle = onToggle,
        onExcluir = onExcluir,
        onVer = onVer,
        onCertificar = onCertificar,
        onReintentar = onReintentar,
    )
}

// Re-runs BarraTope with the same arguments when its scope is recomposed.
@Composable
private fun BarraTopeRecompose(fraccion: Float, modifier: Modifier = Modifier) {
    // When the caller omits modifier, the empty Modifier is passed, leaving BarraTope's layout
    // unchanged.
    BarraTope(fraccion = fraccion, modifier = modifier)
}

// Re-runs FueraDeLoteCard with the same arguments when its scope is recomposed.
@Composable
private fun FueraDeLoteCardRecompose(ventas: List<VentaCertificada>, habilitado: Boolean, onReincluir: (Long) -> Unit, onReorganizar: () -> Unit, onVer: (VentaCertificada) -> Unit) {
    // Forwards all five arguments unchanged, including habilitado.
    FueraDeLoteCard(ventas=ventas, habilitado=habilitado, onReincluir=onReincluir, onReorganizar=onReorganizar, onVer=onVer)
}

/**
 * The null contentDescription marks the icon as decorative, so accessibility services skip it. The
 * tint comes from the passed ColorScheme, so the icon follows the active theme.
 */
@Composable
private fun FueraDeLoteCardIcon(cs: ColorScheme) { AppIcon(
    icon = AppIcons.removeCircleOutline,
    contentDescription = null,
    tint = cs.onSurfaceVariant,
) }
