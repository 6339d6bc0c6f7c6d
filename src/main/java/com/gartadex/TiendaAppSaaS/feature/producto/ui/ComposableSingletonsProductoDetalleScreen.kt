/*
 * Holds ready-made composable lambdas as fields of a single object, so each is built once when the
 * object loads and then reused on every composition instead of being rebuilt at each use. Each one
 * wraps its body with composableLambdaInstance under a fixed integer key, with tracked set to
 * false. The first six render nothing. The middle ones supply small pieces of the product-detail
 * UI: the quetzal prefix, small icons, and the "Cancelar" and "Listo" labels. The last two render
 * the whole ProductoDetalleContent from sample state, once with advanced inventory and every
 * permission, and once with simple inventory and stock hidden.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.PrefijoQuetzal

/**
 * composableLambdaInstance does not return the precise function type, so every field casts its
 * result; this suppression silences the unchecked-cast warnings those casts raise.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ProductoDetalleScreenKt` {
    /**
     * Empty Modifier-taking slot: the argument is ignored and nothing is drawn, so any modifier
     * passed in has no effect.
     */
    internal val `lambda$-5642689`: @Composable (Modifier) -> Unit = composableLambdaInstance(
        key = -5642689,
        tracked = false,
    ) @Composable { _: Modifier ->
        // No-op
    } as @Composable (Modifier) -> Unit

    /**
     * Starts a run of five ColumnScope lambdas with identical empty bodies; only their keys
     * differ, so each stays a distinct instance.
     */
    internal val `lambda$484503976`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 484503976,
        tracked = false,
    ) @Composable { _: ColumnScope ->
        // No-op
    } as @Composable ColumnScope.() -> Unit

    internal val `lambda$-895281337`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = -895281337,
        tracked = false,
    ) @Composable { _: ColumnScope ->
        // No-op
    } as @Composable ColumnScope.() -> Unit

    internal val `lambda$1402080094`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 1402080094,
        tracked = false,
    ) @Composable { _: ColumnScope ->
        // No-op
    } as @Composable ColumnScope.() -> Unit

    internal val `lambda$-2048655161`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = -2048655161,
        tracked = false,
    ) @Composable { _: ColumnScope ->
        // No-op
    } as @Composable ColumnScope.() -> Unit

    internal val `lambda$1857384167`: @Composable ColumnScope.() -> Unit = composableLambdaInstance(
        key = 1857384167,
        tracked = false,
    ) @Composable { _: ColumnScope ->
        // No-op
    } as @Composable ColumnScope.() -> Unit

    /**
     * Prefix content that draws PrefijoQuetzal and nothing else; the lambda at the next
     * PrefijoQuetzal call is identical but keyed separately.
     */
    internal val `lambda$-584932321`: @Composable () -> Unit = composableLambdaInstance(
        key = -584932321,
        tracked = false,
    ) @Composable {
        PrefijoQuetzal()
    } as @Composable () -> Unit

    internal val `lambda$-412554288`: @Composable () -> Unit = composableLambdaInstance(
        key = -412554288,
        tracked = false,
    ) @Composable {
        // Leading icon at Dimens.smallIconSize with a null contentDescription; the description
        // icon below follows the same pattern.
        AppIcon(
            icon = AppIcons.warehouse,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
    } as @Composable () -> Unit

    internal val `lambda$-1882435861`: @Composable () -> Unit = composableLambdaInstance(
        key = -1882435861,
        tracked = false,
    ) @Composable {
        PrefijoQuetzal()
    } as @Composable () -> Unit

    internal val `lambda$401003463`: @Composable () -> Unit = composableLambdaInstance(
        key = 401003463,
        tracked = false,
    ) @Composable {
        AppIcon(
            icon = AppIcons.description,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
    } as @Composable () -> Unit

    /**
     * RowScope content whose only child is the "Cancelar" text; the next lambda does the same with
     * "Listo".
     */
    internal val `lambda$-74744638`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -74744638,
        tracked = false,
    ) @Composable { _: RowScope ->
        AppText("Cancelar")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$-578781648`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        key = -578781648,
        tracked = false,
    ) @Composable { _: RowScope ->
        AppText("Listo")
    } as @Composable RowScope.() -> Unit

    internal val `lambda$49050240`: @Composable () -> Unit = composableLambdaInstance(
        key = 49050240,
        tracked = false,
    ) @Composable {
        // Full content using the sample state unchanged, AVANZADO inventory and every permission
        // flag true, so nothing is hidden for lack of permission; callbacks use
        // ProductoDetalleCallbacks' defaults.
        ProductoDetalleContent(
            estado = estadoDetalleEjemplo(),
            nivelInventario = NivelInventario.AVANZADO,
            permisos = PermisosDetalleProducto(verCosto = true, verStock = true, registrarMovimiento = true),
            callbacks = ProductoDetalleCallbacks(),
        )
    } as @Composable () -> Unit

    internal val `lambda$2010761013`: @Composable () -> Unit = composableLambdaInstance(
        key = 2010761013,
        tracked = false,
    ) @Composable {
        // Copies the sample state, changing only the panel to PRESENTACION and presentacionId to
        // 3L. It pairs this with SIMPLE inventory and verStock false, while the cost and movement
        // permissions stay true.
        ProductoDetalleContent(
            estado = estadoDetalleEjemplo().copy(
                panel = ProductoDetallePanel.PRESENTACION,
                presentacionId = 3L,
            ),
            nivelInventario = NivelInventario.SIMPLE,
            permisos = PermisosDetalleProducto(verCosto = true, verStock = false, registrarMovimiento = true),
            callbacks = ProductoDetalleCallbacks(),
        )
    } as @Composable () -> Unit
}
