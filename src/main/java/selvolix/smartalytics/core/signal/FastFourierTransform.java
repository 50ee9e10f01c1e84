/*
 * Iterative radix-2 fast Fourier transform for a real-valued block whose length is a power of two.
 * The input array is overwritten with the real parts, while a local array holds the imaginary
 * parts, which start at zero. After the butterfly passes, the results are put back in bit-reversed
 * order. They are then written to output as interleaved real and imaginary pairs, scaled by
 * 1/sqrt(n).
 */
package selvolix.smartalytics.core.signal;

import selvolix.smartalytics.core.logging.Logger2;

public class FastFourierTransform {

    public static void transform(double[] input, double[] output, boolean forward)
    {
        int n = input.length;
        int n2 = n / 2;
        double twoPi = 2 * Math.PI * (forward ? -1 : 1);
        int levels = (int) ( Math.log(n) / Math.log(2) );

        // When log2(n) is not a whole number, this logs and stops before writing anything to
        // output.
        if ( (levels - ( Math.log(n) / Math.log(2)  )) != 0 )
        {
            Logger2.logDebug("The number of elements is not a power of 2.");
            return;
        }

        double[] inputImag = new double[n];
        int idx = 0;
        int i;
        int mask = levels - 1;
        for (int level = 1; level <= levels; level++)
        {
            // For each level
            for (int k = 0; k < n; k += n2)
            {
                // Each block pairs k with k + n2 for n2 consecutive values of k, since this loop
                // also advances k. For n = 8, the first level pairs 0-4, 1-5, 2-6 and 3-7, and k
                // >> 2 is 0, so the twiddle factor is 1.
                for (int j = 1; j <= n2; j++)
                {
                    int i1 = reverseBits(k >> mask, levels);
                    double real = twoPi * (double)i1 / (double)n;

                    double w_real =  Math.cos(real);
                    double w_imag =  Math.sin(real);

                    double d_real = input[k+n2] * w_real - inputImag[k+n2] * w_imag;
                    double d_imag = input[k+n2] * w_imag + inputImag[k+n2] * w_real;
                    input[k + n2] = input[k] - d_real;
                    inputImag[k + n2] = inputImag[k] - d_imag;
                    input[k] += d_real;
                    inputImag[k] += d_imag;
                    k += 1;
                }
            }

            mask--;
            n2 /= 2;
        }

        for (i = 0; i < n; i++) {
            idx = reverseBits(i, levels);
            if (idx>i) {
                double temp = input[i];
                input[i] = input[idx];
                input[idx] = temp;
                temp = inputImag[i];
                inputImag[i] = inputImag[idx];
                inputImag[idx] = temp;
            }
        }

        double invFactor = 1 / Math.sqrt((double)n);

        // construct complex output
        for (i = 0; i < output.length; i = i + 2) {
            // Entry i / 2 fills output slots i and i + 1, so output may hold at most 2n slots.
            output[i] =  input[i / 2] * invFactor;
            output[i + 1] = inputImag[i / 2] * invFactor;
        }

    }

    // reverses the lowest bitCount bits of index
    private static int reverseBits(int index, int bitCount) {
        int result = 0;
        int div2;
        for (int i=1; i <= bitCount; i++) {
            div2 = index / 2;
            // index - div2 * 2 is the lowest bit of index, which is shifted into result; for
            // example, index 3 with 3 bits gives 6.
            result = result * 2 + index - div2 * 2;
            index = div2;
        }
        return result;
    }

}
