/*
 * Predicts a landing-position code for a shot from its angle, ball speed and arc by comparing it
 * with stored samples bucketed by integer angle. predict tries three stages in order: samples at
 * the exact rounded angle, then samples within five degrees weighted by angular closeness, then
 * the five nearest samples across all angles. Each stage sums per-code scores and picks the
 * highest. Non-null results are cached under a key rounded to one decimal place. Cached entries
 * persist until clearCache, since adding samples does not clear them.
 */
package app.course.db;

import android.util.Pair;

import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.CourseItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 落点分类器 (带缓存)
 */
public class PositionClassifier {
    // 按角度分组的训练数据
    private Map<Integer, List<CoursePosListApi.Bean>> beansByAngle = new ConcurrentHashMap<>();

    // 预测结果缓存
    private Map<String, Integer> resultCache = new ConcurrentHashMap<>();

    // 近邻窗口半径
    private static final int WINDOW_RADIUS = 5; // 前后各5个角度，共11个

    // 权重配置
    private static final double SCORE_WEIGHT_HIGH = 0.6;
    /**
     * Speed differences weigh 0.6 and arc differences 0.4 in the first two stages.
     */
    private static final double SCORE_WEIGHT_LOW = 0.4;

    /**
     * 增量添加样本到分桶结构
     *
     * @param beans 新增样本列表
     */
    public void addBeans(List<CoursePosListApi.Bean> beans) {
        for (CoursePosListApi.Bean bean : beans) {
            addBean(bean);
        }
    }

    /**
     * 增量添加单个样本到分桶结构
     *
     * @param bean 新增样本
     */
    public void addBean(CoursePosListApi.Bean bean) {
        // The ConcurrentHashMap rejects null keys, so a sample with a null angle makes
        // computeIfAbsent throw.
        Integer angle = bean.getAngle();

        // 按角度分组
        beansByAngle.computeIfAbsent(angle, k -> new ArrayList<>())
                .add(bean);
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        resultCache.clear();
    }

    /**
     * 评估分类准确率
     *
     * @param testBeans 测试数据
     * @return 准确率
     */
    public double evaluateAccuracy(List<CoursePosListApi.Bean> testBeans) {
        int correct = 0;
        int total = 0;

        for (CoursePosListApi.Bean testBean : testBeans) {
            CourseItem testItem = new CourseItem();
            testItem.setAngle(testBean.getAngle());
            testItem.setQiusu(testBean.getQiusu());
            testItem.setHudu(testBean.getHudu());

            Integer predictedCode = predict(testItem);
            // A null prediction counts as wrong but still adds to the total.
            if (predictedCode != null && predictedCode.equals(testBean.getPosCode())) {
                correct++;
            }
            total++;
        }

        // An empty test list divides 0 by 0 and yields NaN.
        return (double) correct / total;
    }

    /**
     * 预测落点 (带缓存)
     */
    public Integer predict(CourseItem course) {
        double shotAngle = course.getAngle();
        double ballSpeed = course.getQiusu();
        double ballRadian = course.getHudu();

        // 生成缓存键
        String cacheKey = String.format(Locale.US, "%.1f_%.1f_%.1f",
                shotAngle, ballSpeed, ballRadian);

        // 检查缓存
        if (resultCache.containsKey(cacheKey)) {
            // Only non-null results are ever cached, so a miss here always re-runs the stages.
            return resultCache.get(cacheKey);
        }

        // 1. 在目标角度进行预测
        Integer result = predictAtAngle(shotAngle, ballSpeed, ballRadian);
        // This stage returns null only when the rounded-angle bucket is missing or empty, so the
        // window stage runs only in that case.
        if (result != null) {
            resultCache.put(cacheKey, result);
            return result;
        }

        // 2. 在近邻窗口进行预测
        result = predictByNeighborWindow(shotAngle, ballSpeed, ballRadian);
        // Null here means all eleven buckets around the angle are empty.
        if (result != null) {
            resultCache.put(cacheKey, result);
            return result;
        }

        // 3. 全局Top-K预测 (最后手段)
        result = predictTopK(shotAngle, ballSpeed, ballRadian);
        if (result != null) {
            resultCache.put(cacheKey, result);
            return result;
        }

        return null;
    }

    /**
     * 在特定角度进行预测
     */
    private Integer predictAtAngle(double shotAngle, double ballSpeed, double ballRadian) {
        // Angles are rounded to the nearest integer to match the bucket keys, so 44.6 looks up
        // bucket 45.
        int angle = (int) Math.round(shotAngle);
        List<CoursePosListApi.Bean> beans = beansByAngle.get(angle);

        if (beans == null || beans.isEmpty()) {
            return null;
        }

        // 距离计算
        Map<Integer, List<Double>> distances = new HashMap<>();
        Map<Integer, Double> posScores = new HashMap<>();

        for (CoursePosListApi.Bean bean : beans) {
            double beanSpeed = bean.getQiusu().doubleValue();
            double beanRadian = bean.getHudu().doubleValue();

            // 计算距离
            double speedDistance = Math.abs(beanSpeed - ballSpeed);
            double radianDistance = Math.abs(beanRadian - ballRadian);

            // 归一化后加权
            double distance = (speedDistance / 50) * SCORE_WEIGHT_HIGH +
                    (radianDistance / 30) * SCORE_WEIGHT_LOW;

            distances.computeIfAbsent(bean.getPosCode(), k -> new ArrayList<>()).add(distance);

            // 计算落点分数 (使用软权重)
            double weight = 1.0 / (distance + 1.0);
            posScores.merge(bean.getPosCode(), weight, Double::sum);
        }

        // 选择分数最高的落点
        return posScores.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(null);
    }

    /**
     * 在近邻角度窗口进行预测
     */
    private Integer predictByNeighborWindow(double shotAngle, double ballSpeed, double ballRadian) {
        int centerAngle = (int) Math.round(shotAngle);
        Map<Integer, Double> posScores = new HashMap<>();

        // 遍历窗口内的所有角度
        for (int offset = -WINDOW_RADIUS; offset <= WINDOW_RADIUS; offset++) {
            int angle = centerAngle + offset;
            List<CoursePosListApi.Bean> beans = beansByAngle.get(angle);

            if (beans == null || beans.isEmpty()) {
                continue;
            }

            // 角度权重 (越接近目标角度权重越高)
            double angleWeight = 1.0 - Math.abs(offset) * 0.1;
            angleWeight = Math.max(0.3, angleWeight); // 最小权重0.3

            for (CoursePosListApi.Bean bean : beans) {
                // 计算距离
                double beanSpeed = bean.getQiusu().doubleValue();
                double beanRadian = bean.getHudu().doubleValue();

                // 速度距离 (主要)
                double speedScore = 1.0 / (1.0 + Math.abs(beanSpeed - ballSpeed) / 10.0);

                // 弧度距离 (次要)
                double radianScore = 1.0 / (1.0 + Math.abs(beanRadian - ballRadian) / 5.0);

                // 综合分数
                double distanceScore = SCORE_WEIGHT_HIGH * speedScore + SCORE_WEIGHT_LOW * radianScore;
                double score = distanceScore * angleWeight;

                posScores.merge(bean.getPosCode(), score, Double::sum);
            }
        }

        // 选择分数最高的落点
        return posScores.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(null);
    }

    /**
     * 全局Top-K预测 (最后手段)
     */
    private Integer predictTopK(double shotAngle, double ballSpeed, double ballRadian) {
        // Returns null only when no samples are stored at all.
        return predictTopKWithLimit(shotAngle, ballSpeed, ballRadian, 5);
    }

    /**
     * 带限制数量的全局Top-K预测
     *
     * @param shotAngle   目标角度
     * @param ballSpeed   目标球速
     * @param ballRadian  目标弧度
     * @param globalLimit 限制使用的样本数量
     * @return 预测结果
     */
    private Integer predictTopKWithLimit(double shotAngle, double ballSpeed, double ballRadian, int globalLimit) {
        // 收集所有样本的距离
        List<Pair<CoursePosListApi.Bean, Double>> allDistances = new ArrayList<>();

        // 收集所有样本
        List<CoursePosListApi.Bean> allBeans = new ArrayList<>();
        for (List<CoursePosListApi.Bean> beans : beansByAngle.values()) {
            allBeans.addAll(beans);
        }

        if (allBeans.isEmpty()) {
            return null;
        }

        // 计算所有样本的距离
        for (CoursePosListApi.Bean bean : allBeans) {
            // 角度距离
            double angleDistance = Math.abs(bean.getAngle().doubleValue() - shotAngle);
            // 速度距离
            double speedDistance = Math.abs(bean.getQiusu().doubleValue() - ballSpeed);
            // 弧度距离
            double radianDistance = Math.abs(bean.getHudu().doubleValue() - ballRadian);

            // 归一化因子和权重
            double distance = (angleDistance / 90) * 0.5 +  // 角度权重50%
                    (speedDistance / 50) * 0.3 +    // 速度权重30%
                    (radianDistance / 30) * 0.2;    // 弧度权重20%

            allDistances.add(new Pair<>(bean, distance));
        }

        // 按距离排序
        allDistances.sort(new Comparator<Pair<CoursePosListApi.Bean, Double>>() {
            @Override
            public int compare(Pair<CoursePosListApi.Bean, Double> o1, Pair<CoursePosListApi.Bean, Double> o2) {
                return Double.compare(o1.second, o2.second);
            }
        });

        // 取前K个样本 (使用指定的限制数量)
        int k = Math.min(globalLimit, allDistances.size());
        // subList is a view of the sorted list, used here only for reading.
        List<Pair<CoursePosListApi.Bean, Double>> topK = allDistances.subList(0, k);

        // 计算落点分数
        Map<Integer, Double> posScores = new HashMap<>();
        for (Pair<CoursePosListApi.Bean, Double> pair : topK) {
            CoursePosListApi.Bean bean = pair.first;
            double distance = pair.second;
            double weight = 1.0 / (distance + 1.0);
            posScores.merge(bean.getPosCode(), weight, Double::sum);
        }

        // 选择分数最高的落点
        return posScores.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(null);
    }

    /**
     * 打印分类报告
     */
    public void printReport(int totalSamples, int uniquePositions) {
        printDistribution();
    }

    /**
     * 打印数据分布情况
     */
    private void printDistribution() {
        System.out.println("=== 数据分布分析 ===");

        Map<Integer, Map<Integer, List<CoursePosListApi.Bean>>> angleGroups = new HashMap<>();
        for (Map.Entry<Integer, List<CoursePosListApi.Bean>> entry : beansByAngle.entrySet()) {
            int angle = entry.getKey();
            List<CoursePosListApi.Bean> angleBeans = entry.getValue();

            // 按落点分组
            Map<Integer, List<CoursePosListApi.Bean>> posGroups = new HashMap<>();
            for (CoursePosListApi.Bean bean : angleBeans) {
                posGroups.computeIfAbsent(bean.getPosCode(), k -> new ArrayList<>()).add(bean);
            }
            angleGroups.put(angle, posGroups);

            System.out.println("角度 " + angle + ":");
            for (Map.Entry<Integer, List<CoursePosListApi.Bean>> posEntry : posGroups.entrySet()) {
                int pos = posEntry.getKey();
                List<CoursePosListApi.Bean> posBeans = posEntry.getValue();

                // intValue truncates fractional speeds and arcs, so the printed ranges are whole
                // numbers.
                double minSpeed = posBeans.stream().mapToDouble(b -> b.getQiusu().intValue()).min().orElse(0);
                double maxSpeed = posBeans.stream().mapToDouble(b -> b.getQiusu().intValue()).max().orElse(0);
                double minRadian = posBeans.stream().mapToDouble(b -> b.getHudu().intValue()).min().orElse(0);
                double maxRadian = posBeans.stream().mapToDouble(b -> b.getHudu().intValue()).max().orElse(0);

                System.out.printf("  落点 %d: %d个样本, 球速[%.1f-%.1f], 弧度[%.1f-%.1f]\n",
                        pos, posBeans.size(), minSpeed, maxSpeed, minRadian, maxRadian);
            }
        }
    }
}
