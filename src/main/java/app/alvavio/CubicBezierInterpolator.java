/*
 * Maps an animation's elapsed fraction to an eased output along a cubic Bézier curve fixed at
 * (0,0) and (1,1). getInterpolation first inverts the curve's x component to find the curve
 * parameter whose x equals the input. It does this with up to eight Newton steps followed by up to
 * eight bisection steps, then evaluates the y component at that parameter. Both components share
 * one de Casteljau evaluator.
 */
package app.alvavio;

import android.annotation.SuppressLint;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator implements Interpolator {
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    /**
     * 构造一个插值器.
     *
     * @param x1 x1.
     * @param y1 y1.
     * @param x2 x2.
     * @param y2 y2.
     */
    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        // Bézier 控制点坐标：(0,0), (x1,y1), (x2,y2), (1,1)
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private float calcBezier(float t, float p1, float p2) {
        // The endpoints return exactly 0 and 1. Otherwise three rounds of linear interpolation
        // give the point: for t = 0.5, p1 = 0.25 and p2 = 0.75 this yields a = 0.125, b = 0.5 and
        // c = 0.875, then 0.3125 and 0.6875, and finally 0.5.
        if (t == 0 || t == 1) {
            return t;
        }
        float a = lerp(0, p1, t);
        float b = lerp(p1, p2, t);
        float c = lerp(p2, 1, t);
        return lerp(lerp(a, b, t), lerp(b, c, t), t);
    }

    // 计算 Bézier 函数在给定 u 下的 x 值（用于对方程 x(u) = t 求解）
    private float calcX(float u) {
        return calcBezier(u, x1, x2);
    }

    private float calcY(float u) {
        return calcBezier(u, y1, y2);
    }

    // 求解 t 参数
    @SuppressLint("AvoidMethodInForLoop")
    private float solveT(float xTarget) {
        // Inputs outside 0 to 1 are clamped, so getInterpolation(-0.2) returns calcY(0), which is
        // 0.
        if (xTarget <= 0) {
            return 0;
        }
        if (xTarget >= 1) {
            return 1;
        }
        float u = xTarget;
        float lower = 0;
        float upper = 1;
        // 使用牛顿迭代法快速接近解
        float x = 0;
        for (int i = 0; i < 8; i++) {
            x = calcX(u);
            // The slope of x(u) comes from a forward difference over a step of 1e-6. A near-flat
            // slope stops Newton and leaves the refinement to bisection.
            double dx = (calcX(u + 1e-6f) - x) / 1e-6f;
            float diff = x - xTarget;
            if (Math.abs(diff) < 1e-6f) {
                return u;
            }
            if (Math.abs(dx) < 1e-6f) {
                break;
            }
            if (x < xTarget) {
                // lower and upper keep the root bracketed, so the bisection below halves toward it
                // instead of restarting from 0 and 1.
                lower = u;
            } else {
                upper = u;
            }
            if (dx != 0) {
                u = (float) (u - diff / dx);
            }
        }
        // 如果牛顿法不够精确，再使用二分法微调（首轮沿用牛顿法最后一次算出的 x）
        int iterations = 0;
        while (Math.abs(x - xTarget) > 1e-6f && iterations < 8) {
            iterations++;
            if (x < xTarget) {
                lower = u;
                u = (u + upper) / 2;
            } else {
                upper = u;
                u = (u + lower) / 2;
            }
            x = calcX(u);
        }
        return u;
    }

    @Override
    public float getInterpolation(float input) {
        // 对于输入 input (0~1)，首先根据时间 t 求解对应的 t 参数，再计算输出值 y
        float t = solveT(input);
        return calcY(t);
    }

    // 线性插值
    private float lerp(float v0, float v1, float t) {
        return v0 + t * (v1 - v0);
    }
}
