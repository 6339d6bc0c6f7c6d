/*
 * Defines a selectable card for choosing a money source when a purchase is reversed, plus two
 * theme previews. FuenteDevolucionCard splits the work in two. AppSelectableCard owns selection,
 * click and the enabled flag. fuenteDevolucionCardContent lays out the avatar, the body and the
 * optional trailing slot inside it. The colour scheme is read once and handed to the content
 * helper, so both layers draw from the same palette. A disabled option stays in the layout at
 * reduced opacity, so a list of options keeps the same height and order whether or not each one
 * can be chosen.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.EstadoCompra
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.FuenteDevolucionOption
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.accionBloqueadaMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Versiones de CompraDetalleAcciones.7.kt que CompraDetalleAcciones.kt tiene dos veces (se construye la
// de CompraDetalleAcciones.13.kt). Este archivo queda fuera del build (README).

/**
 * Opción de fuente de devolución seleccionable sobre [AppSelectableCard]; se atenúa cuando no está
 * habilitada.
 */
@Composable
private fun FuenteDevolucionCard(
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    avatar: @Composable () -> Unit,
    destacada: Boolean = false,
    trailing: @Composable (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The scheme is read here in composable scope. It is then passed down as the plain argument cs
    // rather than being read again inside the content.
    val cs = AppTheme.colorScheme
    // The enabled flag is used twice. AppSelectableCard receives it directly, and the alpha
    // modifier below fades the whole card when it is false. For example, an enabled card draws at
    // opacity 1, while a disabled one draws at 0.55 with its content still laid out.
    AppSelectableCard(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1f else 0.55f),
    ) {
        // Every slot and flag is forwarded unchanged: avatar, content, selected, destacada, and
        // trailing even when it is null. How a highlighted or selected option differs in look is
        // therefore decided entirely by the helper.
        fuenteDevolucionCardContent(
            destacada = destacada,
            selected = selected,
            cs = cs,
            trailing = trailing,
            avatar = avatar,
            content = content,
        )
    }
}

/**
 * Preview surface of 640 by 640 dp in the theme's default mode. It uses a wider frame so a list of
 * source cards has room side by side with its labels.
 */
@Preview(name = "Anular compra con fuentes", widthDp = 640, heightDp = 640)
@Composable
private fun AnularCompraPreview() {
    // No themeMode is given, so the theme's default mode applies here.
    TiendaAppSaaSTheme {
    }
}

/**
 * Same wrapper as the previous preview, but sized 560 by 480 dp and forced to ThemeMode.DARK. This
 * way the dark palette of the stock dialog can be checked on its own.
 */
@Preview(name = "Aplicar stock a otra bodega", widthDp = 560, heightDp = 480)
@Composable
private fun AplicarStockPreview() {
    // Passing ThemeMode.DARK explicitly overrides the default mode used by the other preview.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
    }
}
